package com.quatera.school.api.limited_deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * Unknown fields are ignored. On success, cryptoKey and sessionId replace the stored session pair.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LimitedDecoListRes {
    public byte[] cryptoKey;
    public String sessionId;
    public LimitedDeco[] limitedDecos;

    @Override
    public String toString() {
      // the session crypto key is masked so it never ends up in logs
      return "LimitedDecoListRes{" +
          "cryptoKey=" + (cryptoKey == null ? "null" : "***") +
          ", sessionId='" + sessionId + '\'' +
          ", limitedDecos=" + Arrays.toString(limitedDecos) +
          '}';
    }
}
