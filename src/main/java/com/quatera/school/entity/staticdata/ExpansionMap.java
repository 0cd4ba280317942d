/*
 * Placement row giving a position, an asset number and an area code; ExpansionMapHolder sorts rows
 * by that area.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpansionMap implements Comparable<ExpansionMap> {

	/**
	 * EXPANSION rows are found by position; all other set_area values, GROUND included, go to the
	 * ground list.
	 */
	public static class Area {
		public static final int EXPANSION = 1;
		public static final int GROUND = 2;
	}

	public int id;
	/**
	 * ExpansionMapHolder reads index 0 as x and index 1 as y for EXPANSION rows.
	 */
	public int[] set_position;
	public int set_asset;
	public int set_area;

	@Override
	public int compareTo(final ExpansionMap another) {
		return this.id - another.id;
	}

	@Override
	public String toString() {
		return "ExpansionMap{" +
				"id=" + id +
				", set_position=" + Arrays.toString(set_position) +
				", set_asset=" + set_asset +
				", set_area=" + set_area +
				'}';
	}
}
