/*
 * Expansion row read by Jackson: the level and prior expansion it needs, three item requirements,
 * board positions and a display priority.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * Unknown columns are ignored. Null arrays are handled by toString.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Expansion implements Comparable<Expansion> {
	public int id;
	/**
	 * Together with required_expansion_id and the three required_item id and number pairs, this
	 * row holds the conditions an expansion lists.
	 */
	public int unlocked_lv;
	public int required_expansion_id;
	/**
	 * These position arrays have no fixed length here; a missing column leaves one null.
	 */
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

	@Override
	public int compareTo(final Expansion another) {
		// Sorts by ascending id: ids 2 and 5 give -3, so id 2 comes first.
		return id - another.id;
	}

	@Override
	public boolean equals(final Object obj) {
		// Only the id is compared, so two rows with the same id but different requirements are
		// equal.
		if (obj instanceof Expansion) {
			final Expansion other = (Expansion) obj;
			return id == other.id;
		} else {
			return false;
		}
	}

	/**
	 * By id alone, as equals compares.
	 */
	@Override
	public int hashCode() {
		return id;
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
