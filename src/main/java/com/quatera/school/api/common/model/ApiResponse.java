package com.quatera.school.api.common.model;

/**
 * Callers copy sessionId and cryptoKey from each response back into SessionData.
 */
public class ApiResponse {
    public byte[] cryptoKey;
    public String sessionId;

    @Override
    public String toString() {
        // the key bytes are kept out of the output
        String str = "[***]";
        str += " sessionId:" + sessionId;
        return str;
    }
}
