/*
 * Keeps the ruby records from the latest login response in a map keyed by product_id. Call load
 * before any lookup, because each call clears the map and refills it from the response's rubyList.
 */
package com.quatera.school.entity.remotedata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.api.user.model.LoginRes;

public class RubyHolder {
	private final ObjectMap<String, Ruby> map = new ObjectMap<>(32);

	public void load(LoginRes loginRes) {
		this.map.clear();
		// Records that share a product_id overwrite one another, so the last one in the list wins.
		for (Ruby grant : loginRes.resourceList.rubyList) {
			this.map.put(grant.product_id, grant);
		}
	}

	public Array<Ruby> findAll() {
		Array<Ruby> values = new Array<>(32);
		values.addAll(this.map.values().toArray());
		// Uses Ruby.compareTo, so the result is in ascending id order whatever order the map
		// iterates in.
		values.sort();
		return values;
	}

	public Ruby findByProductId(String product_id) {
		// A null id returns null without touching the map.
		if (product_id == null) {
			return null;
		}
		return this.map.get(product_id);
	}

	public Array<String> findAllProductIds() {
		// Keys come out in map iteration order and are not sorted.
		return this.map.keys().toArray(new Array<>(false, map.size, String.class));
	}
}
