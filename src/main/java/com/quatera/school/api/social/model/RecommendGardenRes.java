/*
 * Single recommendation reply carrying a session id, a key, user and userData, with unknown JSON
 * fields ignored.
 */
package com.quatera.school.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendGardenRes {
	public String sessionId;
	public byte[] cryptoKey;
	public String user;
	public String userData;

	@Override
	public String toString() {
		String ret = "RecommendGardenRes{";
		ret += " sessionId:" + this.sessionId;
		String key = "[";
		// Key bytes are masked to print unsigned, e.g. -2 as 254; a null key throws.
		for(int i=0;i<this.cryptoKey.length;i++) {
			key += ((int) this.cryptoKey[i] & 0xFF) + " ";
		}
		key += "]";
		ret += " cryptKey:" + key;
		ret += " user:" + this.user;
		ret += " userData:" + this.userData;
		ret += " }";
		return ret;
	}
}
