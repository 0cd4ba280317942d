/*
 * Favorite reply carrying a session id, a result code and a key, with a log form that lists every
 * key byte.
 */
package com.quatera.school.api.social.model;

public class FriendFavoriteRes {
	public String sessionId;
	public int resultCode;
	public byte[] cryptoKey;

	@Override
	public String toString() {
		String ret = "FriendFavoriteRes{";
		ret += " sessionId:" + this.sessionId;
		ret += " resultCode:" + this.resultCode;
		String key = "[";
		// Masking with 0xFF prints each byte unsigned, e.g. -1 as 255; a null key throws here.
		for(int i=0;i<this.cryptoKey.length;i++) {
			key += ((int) this.cryptoKey[i] & 0xFF) + " ";
		}
		key += "]";
		ret += " cryptKey:" + key;
		ret += " }";
		return ret;
	}
}
