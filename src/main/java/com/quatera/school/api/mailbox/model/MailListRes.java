/*
 * Mail-list response decoded from JSON, carrying a session id, key bytes and the mailbox entries.
 */
package com.quatera.school.api.mailbox.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MailListRes {

    public String sessionId;
    public byte[] cryptoKey;
    public Mailbox[] mailList;


    @Override
    public String toString() {
        // Each key byte is printed unsigned by the 0xff mask, so -1 shows as 255. cryptoKey must
        // be non-null here, unlike mailList, which is null-checked and prints as an empty list.
        String str = "";
        str += "[";
        for (int i = 0; i < cryptoKey.length; i++) {
            str += (0xff & cryptoKey[i]) + " ";
        }
        str += "]";

        String ret = "MailListRes{ sessionId:" + sessionId + " cryptKey:" + str;

        ret += " mailList [";
        if (mailList != null) {
            for (Mailbox info : mailList) {
                ret += info;
            }
        }
        ret += "] }";

        return ret;
    }
}
