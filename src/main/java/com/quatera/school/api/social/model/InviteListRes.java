/*
 * Invite list reply carrying a session id, a key and Friend entries, with unknown JSON fields
 * ignored. Its log form appends each entry's own text inside brackets.
 */
package com.quatera.school.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteListRes {
	public String sessionId;
	public byte[] cryptoKey;

	public Friend[] userList;

	@Override
	public String toString() {
		String ret = "InviteListRes{";
		ret += " sessionId:" + this.sessionId;
		String key = "[";
		// Key bytes print unsigned, e.g. -2 as 254; the key must not be null.
		for(int i=0;i<this.cryptoKey.length;i++) {
			key += ((int) this.cryptoKey[i] & 0xFF) + " ";
		}
		key += "]";
		ret += " cryptKey:" + key;
		ret += " userList [";
		// A missing list prints as empty brackets instead of throwing.
		if(userList != null) {
			for (Friend fr : userList) {
				ret += fr;
			}
		}
		ret += "] }";
		return ret;
	}
}
