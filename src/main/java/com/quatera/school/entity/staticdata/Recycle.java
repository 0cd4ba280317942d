/*
 * One recycle row, bound from JSON, that is looked up by deco type and rarity.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Recycle implements Comparable<Recycle> {

	/**
	 * Values of deco_type that RecycleHolder can match on.
	 */
	public static final int FARM_DECO_TYPE = 1;
	public static final int HOME_DECO_TYPE = 2;
	public int id;
	public int deco_type;
	public int rarity;
	public int recycle_ber;

	@Override
	public int compareTo(Recycle o) {
		return id - o.id;
	}
}
