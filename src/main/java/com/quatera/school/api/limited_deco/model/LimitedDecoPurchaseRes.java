/*
 * Purchase reply model. The session id and key that LimitedDecoPurchase.onSuccess reads come from
 * ApiResponse, since this class declares neither.
 */
package com.quatera.school.api.limited_deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.api.mailbox.model.Coupon;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LimitedDecoPurchaseRes extends ApiResponse {
    public int decoType;
    public Coupon[] coupons;
    public LimitedDeco[] limitedDecos;
    public int decoId;

    @Override
    public String toString() {
      // Leaves out the inherited fields, so the logged reply shows no session id or key.
      return "LimitedDecoPurchaseRes{" +
          "decoType=" + decoType +
          ", decoId=" + decoId +
          ", coupons=" + Arrays.toString(coupons) +
          ", limitedDecos=" + Arrays.toString(limitedDecos) +
          '}';
    }
}
