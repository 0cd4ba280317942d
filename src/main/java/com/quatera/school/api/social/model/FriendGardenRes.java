/*
 * Friend garden reply carrying a session id, a key, raw userData and tiles bytes, and a CoreData
 * object. Its log form spells out every byte of the three arrays.
 */
package com.quatera.school.api.social.model;

import com.quatera.school.entity.CoreData;

public class FriendGardenRes {
	public String sessionId;
	public byte[] cryptoKey;
	public byte[] userData;
	public byte[] tiles;
	public CoreData coreData;

	@Override
	public String toString() {
		String ret = "FriendGardenRes{";
		ret += " sessionId:" + this.sessionId;
		String key = "[";
		// Each of the three arrays prints byte by byte as unsigned 0 to 255, each value followed
		// by a space, e.g. bytes {1, -2} give "[1 254 ]"; any null array throws.
		for(int i=0;i<this.cryptoKey.length;i++) {
			key += ((int) this.cryptoKey[i] & 0xFF) + " ";
		}
		key += "]";
		ret += " cryptKey:" + key;

		String userData = "[";
		for(int i=0;i<this.userData.length;i++) {
			userData += ((int) this.userData[i] & 0xFF) + " ";
		}
		userData += "]";
		ret += " userData:" + userData;

		String tiles = "[";
		for(int i=0;i<this.tiles.length;i++) {
			tiles += ((int) this.tiles[i] & 0xFF) + " ";
		}
		tiles += "]";
		ret += " tiles:" + tiles;

		// CoreData is added through its own toString, or as "null" if absent.
		ret += " coreData:" + this.coreData;
		ret += " }";
		return ret;
	}
}
