/*
 * Reply of the gacha list call, holding a session id, a key and the offered gachas. GachaList
 * copies the id and key into the session.
 */
package com.quatera.school.api.gacha.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GachaListRes {
	// common
	public String sessionId;
	public byte[] cryptoKey;
	public Gacha[] rouletteList;

	@Override
	public String toString() {

		String cryptKey = "[";
		for (int i = 0; i < cryptoKey.length; i++) {
			// Masking with 0xff prints each byte as unsigned, so byte -1 prints as 255.
			cryptKey += (cryptoKey[i] & 0xff) + " ";
		}
		cryptKey += "]";

		String string = "RouletteListRes{" + " sessionId:" + sessionId + " cryptKey:" + cryptKey;
		string += " rouletteList [";
		// A null list prints as empty brackets.
		if (rouletteList != null) {
			for (Gacha gacha : rouletteList) {
				string += gacha;
			}
		}
		string += "] }";
		return string;
	}
}
