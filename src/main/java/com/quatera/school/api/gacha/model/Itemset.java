/*
 * Named group of gacha items nested in Gacha, mapped from JSON with unknown fields ignored.
 */
package com.quatera.school.api.gacha.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Itemset {
	public String id;
	public String name;
	public int itemType;
	public Item[] items;

	@Override
	public String toString() {
		// Arrays.toString prints null for a missing items array.
		return "Itemset{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", itemType=" + itemType + ", items="
				+ Arrays.toString(items) + '}';
	}
}
