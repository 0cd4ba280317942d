/*
 * Roulette list reply. Unlike ApiResponse subclasses, it declares its own session id and key
 * fields, which RouletteList copies into the session.
 */
package com.quatera.school.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RouletteListRes {
    public String sessionId;
    public byte[] cryptoKey;
    public Roulette[] rouletteList;

    /**
     * The key is shown only as a mask. Each Roulette is appended with no separator, and a null
     * list yields empty brackets.
     */
    @Override
    public String toString() {
        // the key bytes are kept out of the output
        String str = "[***]";
        str = "RouletteListRes{ sessionId:" + sessionId + " cryptKey:" + str;
        str += " rouletteList [";
        if (rouletteList != null) {
            for (Roulette roulette : rouletteList) {
                str += roulette;
            }
        }
        str += "] }";
        return str;
    }
}
