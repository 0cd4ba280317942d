/*
 * Data row giving, for one rarity and search level, the item ids and costs for a level-up and for
 * a max-up, three pairs each. Jackson binds the public fields by exact name and ignores unknown
 * keys. SearchLvHolder finds rows by rarity and search_lv, and rows order by ascending id.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchLv implements Comparable<SearchLv> {
	/**
	 * ID
	 */
	public int id;
	/**
	 * レアリティ
	 */
	public int rarity;
	/**
	 * Matched together with rarity in SearchLvHolder.findByRarityAndLv; if a rarity and level pair
	 * appears in more than one row, only the first row findAll yields is ever returned.
	 */
	public int search_lv;
	/**
	 * LvUp必要アイテムID1
	 */
	public int lvup_item_id1;
	/**
	 * LvUp必要アイテムコスト1
	 */
	public int lvup_item_cost1;
	/**
	 * LvUp必要アイテムID2
	 */
	public int lvup_item_id2;
	/**
	 * LvUp必要アイテムコスト2
	 */
	public int lvup_item_cost2;
	/**
	 * LvUp必要アイテムID3
	 */
	public int lvup_item_id3;
	/**
	 * LvUp必要アイテムコスト3
	 */
	public int lvup_item_cost3;
	/**
	 * MaxUp必要アイテムID1
	 */
	public int maxup_item_id1;
	/**
	 * MaxUp必要アイテムコスト1
	 */
	public int maxup_item_cost1;
	/**
	 * MaxUp必要アイテムID2
	 */
	public int maxup_item_id2;
	/**
	 * MaxUp必要アイテムコスト2
	 */
	public int maxup_item_cost2;
	/**
	 * MaxUp必要アイテムID3
	 */
	public int maxup_item_id3;
	/**
	 * MaxUp必要アイテムコスト3
	 */
	public int maxup_item_cost3;
	public int bonus_lvup;
	public int unlock_item_kind;

	@Override
	public String toString() {
		return "SearchLv{" +
				"id=" + id +
				", rarity=" + rarity +
				", search_lv=" + search_lv +
				", lvup_item_id1=" + lvup_item_id1 +
				", lvup_item_cost1=" + lvup_item_cost1 +
				", lvup_item_id2=" + lvup_item_id2 +
				", lvup_item_cost2=" + lvup_item_cost2 +
				", lvup_item_id3=" + lvup_item_id3 +
				", lvup_item_cost3=" + lvup_item_cost3 +
				", bonus_lvup=" + bonus_lvup +
				", unlock_item_kind=" + unlock_item_kind +
				'}';
	}

	@Override
	public int compareTo(SearchLv o) {
		return this.id - o.id;
	}
}
