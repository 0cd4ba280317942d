/*
 * Holds an update reply: session id, minimum version, crypto key and mail list. Jackson skips
 * unknown JSON properties. toString renders the key as unsigned numbers and appends each mail
 * entry.
 */
package com.quatera.school.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.mailbox.model.Mailbox;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateRes {
    public String sessionId;
    public String minimumVersion;
    public byte[] cryptoKey;
    public Mailbox[] mailList;

    @Override
    public String toString() {
        String s = "[";
        // Masking with 0xFF turns signed bytes into 0 to 255, so -128 prints as 128. The loop
        // needs a non-null cryptoKey.
        for (int i = 0; i < cryptoKey.length; i++) {
            s += (cryptoKey[i] & 0xFF) + " ";
        }
        s += "]";
        String str = "UpdateRes{ sessionId:" + sessionId + " minVer:" + minimumVersion + " cryptKey:" + s;

        str += " mailList [";
        // A null mail list leaves the brackets empty.
        if (mailList != null) {
            for (Mailbox mailbox : mailList) {
                str += mailbox;
            }
        }
        str += "] }";

        return str;
    }
}
