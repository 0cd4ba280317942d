/*
 * Recommendation list reply carrying a session id, a key and RecommendGardenData entries. Its log
 * form labels the entries as userList.
 */
package com.quatera.school.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendGardenListRes {
	public String sessionId;
	public byte[] cryptoKey;

	public RecommendGardenData[] recommendList;

	@Override
	public String toString() {
		String ret = "RecommendGardenListRes{";
		ret += " sessionId:" + this.sessionId;
		String key = "[";
		// Key bytes print unsigned 0 to 255, e.g. -1 as 255, and the key must be non-null.
		for(int i=0;i<this.cryptoKey.length;i++) {
			key += ((int) this.cryptoKey[i] & 0xFF) + " ";
		}
		key += "]";
		ret += " cryptKey:" + key;
		ret += " userList [";
		// A missing list prints as empty brackets instead of throwing.
		if(recommendList != null) {
			for (RecommendGardenData fr : recommendList) {
				ret += fr;
			}
		}
		ret += "] }";
		return ret;
	}
}
