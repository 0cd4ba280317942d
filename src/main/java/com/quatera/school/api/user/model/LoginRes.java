/*
 * Holds the login reply: crypto key, session id, minimum version, core data, timestamps, user and
 * tile bytes, mail and resources. Jackson skips unknown JSON properties. toString builds one long
 * line, and only the mail list has a null check.
 */
package com.quatera.school.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.mailbox.model.Mailbox;
import com.quatera.school.entity.CoreData;
import com.quatera.school.logic.DatetimeUtils;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginRes {
    public byte[] cryptoKey;
    public String sessionId;
    public String minimumVersion;
    public CoreData coreData;
    public long lastLogin;
    public byte[] userData;
    public byte[] tiles;
    public Mailbox[] mailList;
    public ResourceJson resourceList;
    public long lastCharged;
    public int updateInterval;
    public long createdTime;

    @Override
    public String toString() {
        // Builds the key as unsigned numbers; for example bytes {-1, 16} print as "[255 16 ]".
        // cryptoKey must be non-null here.
        String s = "[";
        for (int i = 0; i < cryptoKey.length; i++) {
            s += (cryptoKey[i] & 0xFF) + " ";
        }
        s += "]";
        // lastLogin is formatted as a date, while lastCharged, updateInterval and createdTime are
        // left out of the text.
        String str = "LoginRes{ sessionId:" + sessionId + " minVer:" + minimumVersion + " coreData:" + coreData + " lastLogin:" + DatetimeUtils.formatDate(lastLogin) + " userData:" + Arrays.toString(userData) + " cryptKey:" + s;
        str += " tiles:" + Arrays.toString(tiles);
        str += " mailList [";
        // A null mail list prints as empty brackets.
        if (mailList != null) {
            for (Mailbox mailbox : mailList) {
                str += mailbox;
            }
        }
        str += "] ";
        str += " resourceList {" + resourceList + "} ";
        str += " }";

        return str;
    }
}
