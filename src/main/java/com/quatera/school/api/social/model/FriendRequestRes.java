/*
 * Friend request reply carrying a session id, a return code, a key, maxRequest and maxFriends,
 * with unknown JSON fields ignored.
 */
package com.quatera.school.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendRequestRes {
	public String sessionId;
	public int returnCode;
	public byte[] cryptoKey;
	public int maxRequest;
	public int maxFriends;

	@Override
	public String toString() {
		String ret = "FriendRequestRes{";
		ret += " sessionId:" + this.sessionId;
		ret += " returnCode:" + this.returnCode;
		String key = "[";
		// The log form leaves out both limits and prints key bytes unsigned, e.g. -1 as 255; a
		// null key throws.
		for(int i=0;i<this.cryptoKey.length;i++) {
			key += ((int) this.cryptoKey[i] & 0xFF) + " ";
		}
		key += "]";
		ret += " cryptKey:" + key;
		ret += " }";
		return ret;
	}
}
