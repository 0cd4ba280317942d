/*
 * Data row for a search character: rarity, periodic reward settings and up to four bonus item ids,
 * with the two reward_type codes as constants. Jackson fills each public field from the data key
 * of the same name and skips unknown keys, so a renamed field silently stays 0. Rows order by
 * ascending id.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchCharacter implements Comparable<SearchCharacter> {
	public static final int REWARD_TYPE_XP = 1;
	public static final int REWARD_TYPE_COIN = 2;

	public int id;
	public int rarity;
	public int reward_interval;
	/**
	 * Codes 1 and 2 are named by the constants above; a missing key leaves 0, which matches
	 * neither.
	 */
	public int reward_type;
	public int reward_num;
	public int reward_up_rate;
	public int bonus_up_rate;
	public int bonus_item_rate;
	public int bonus_item_id1;
	public int bonus_item_id2;
	public int bonus_item_id3;
	public int bonus_item_id4;

	@Override
	public String toString() {
		return "SearchCharacter{" + "id=" + id + ", rarity=" + rarity + ", reward_interval=" + reward_interval
				+ ", reward_type=" + reward_type + ", reward_num=" + reward_num
				+ ", reward_up_rate=" + reward_up_rate
				+ ", bonus_up_rate=" + bonus_up_rate + ", bonus_item_rate=" + bonus_item_rate
				+ ", bonus_item_id1=" + bonus_item_id1 + ", bonus_item_id2=" + bonus_item_id2
				+ ", bonus_item_id3=" + bonus_item_id3 + ", bonus_item_id4=" + bonus_item_id4
				+ '}';
	}

	@Override
	public int compareTo(SearchCharacter o) {
		return this.id - o.id;
	}
}
