/*
 * One room_default row, bound from JSON with unknown keys skipped, that RoomDefaultHolder selects
 * by room_list_id or room_shop_id. It carries a position array and two flags; rows sort by id, and
 * toString prints the array through Arrays.toString.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoomDefault implements Comparable<RoomDefault> {
	public int id;
	public int room_list_id;
	public int category_tab;
	public int room_shop_id;
	public int[] set_position;
	public int flip_flag;
	public int lock_flag;

	@Override
	public String toString() {
		return "RoomDefault{" +
				"id=" + id +
				", room_list_id=" + room_list_id +
				", category_tab=" + category_tab +
				", room_shop_id=" + room_shop_id +
				", set_position=" + Arrays.toString(set_position) +
				", flip_flag=" + flip_flag +
				", lock_flag=" + lock_flag +
				'}';
	}

	@Override
	public int compareTo(RoomDefault o) {
		return id - o.id;
	}
}
