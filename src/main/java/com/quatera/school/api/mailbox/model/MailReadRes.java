/*
 * Mail-read response decoded from JSON with only a session id and key bytes; toString uses
 * Arrays.toString, so bytes appear signed.
 */
package com.quatera.school.api.mailbox.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MailReadRes {

    public byte[] cryptoKey;
    public String sessionId;

    @Override
    public String toString() {
        return "MailReadRes{" + "cryptoKey=" + Arrays.toString(cryptoKey) + ", sessionId='" + sessionId + '\'' + '}';
    }
}
