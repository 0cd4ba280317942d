/*
 * One row of the level table, bound from JSON with unknown keys skipped; LevelHolder sums its
 * per-level increments and caps up to a player's level.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Level implements Comparable<Level> {
	public int id;
	public int required_xp;
	public int unlocked_lv;
	public int max_range;
	public int min_range;
	public int unlocked_valley_size_id;
	public int added_hamabe_spot;
	public int added_ohana_spot;
	public int tutorial_story_id;
	public int party_range_max;
	public int party_range_min;
	public int party_item_slot;
	public int[] shell_price;
	public int given_ruby;
	public int given_hateke;
	public int adv2_item_ratio;

	/**
	 * Per-level values that LevelHolder adds up across every level at or below the current one.
	 */
	public int up_takibi_lv_limit;
	public int up_diy_lv_limit;
	public int up_knit_lv_limit;

	@Override
	public int compareTo(Level o) {
		return id - o.id;
	}
}
