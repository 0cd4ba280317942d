package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * Unknown columns are ignored. Null arrays are handled by hashCode and toString.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Expansion implements Comparable<Expansion> {
	public int id;
	public int unlocked_lv;
	public int required_expansion_id;
	public int[] start_xy_position;
	public int[] end_xy_position;
	public int[] board_position;
	public int required_item1_id;
	public int required_item1_number;
	public int required_item2_id;
	public int required_item2_number;
	public int required_item3_id;
	public int required_item3_number;
	public int display_priority;

	/**
	 * Ascending by id; only the sign of the result is meaningful.
	 */
	@Override
	public int compareTo(final Expansion another) {
		return id - another.id;
	}

	/**
	 * Equality is by id alone; null or any non-Expansion object gives false.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof Expansion) {
			final Expansion other = (Expansion) obj;
			return id == other.id;
		} else {
			return false;
		}
	}

	/**
	 * Multiply-by-31 fold; arrays hash by content, and a null array contributes 0.
	 */
	@Override
	public int hashCode() {
		int result = id;
		result = 31 * result + unlocked_lv;
		result = 31 * result + required_expansion_id;
		result = 31 * result + Arrays.hashCode(start_xy_position);
		result = 31 * result + Arrays.hashCode(end_xy_position);
		result = 31 * result + Arrays.hashCode(board_position);
		result = 31 * result + display_priority;
		result = 31 * result + required_item1_id;
		result = 31 * result + required_item1_number;
		result = 31 * result + required_item2_id;
		result = 31 * result + required_item2_number;
		result = 31 * result + required_item3_id;
		result = 31 * result + required_item3_number;
		return result;
	}

	@Override
	public String toString() {
		return "Expansion{" +
				"id=" + id +
				", unlocked_lv=" + unlocked_lv +
				", required_expansion_id=" + required_expansion_id +
				", start_xy_position=" + Arrays.toString(start_xy_position) +
				", end_xy_position=" + Arrays.toString(end_xy_position) +
				", board_position=" + Arrays.toString(board_position) +
				", display_priority=" + display_priority +
				", required_item1_id=" + required_item1_id +
				", required_item1_number=" + required_item1_number +
				", required_item2_id=" + required_item2_id +
				", required_item2_number=" + required_item2_number +
				", required_item3_id=" + required_item3_id +
				", required_item3_number=" + required_item3_number +
				'}';
	}
}
