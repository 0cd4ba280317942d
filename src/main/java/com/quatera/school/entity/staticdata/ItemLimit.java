/*
 * Holds one row of the item_limit table, with two cap values and six required item ids, bound from
 * JSON with unknown keys skipped. The six constants are fixed item ids that requiredItems packages
 * for callers, and rows sort by id.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.IntArray;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemLimit implements Comparable<ItemLimit> {
	public static final int REQUIRED_ITEM1_ID = 10004;
	public static final int REQUIRED_ITEM2_ID = 10005;
	public static final int REQUIRED_ITEM3_ID = 10006;
	public static final int REQUIRED_ITEM4_ID = 10007;
	public static final int REQUIRED_ITEM5_ID = 10008;
	public static final int REQUIRED_ITEM6_ID = 10009;

	public int id;
	public int max_limit;
	public int required_item1_id;
	public int required_item2_id;
	public int required_item3_id;
	public int max_limit2;
	public int required_item4_id;
	public int required_item5_id;
	public int required_item6_id;

	/**
	 * @return 上限解放に必要なアイテム
	 */
	public static IntArray requiredItems() {
		// Builds a fresh IntArray on each call, sized for exactly six entries, so a caller can
		// change it without touching the constants. The order runs from item1 to item6, that is,
		// 10004 to 10009.
		IntArray array = new IntArray(6);
		array.add(REQUIRED_ITEM1_ID);
		array.add(REQUIRED_ITEM2_ID);
		array.add(REQUIRED_ITEM3_ID);
		array.add(REQUIRED_ITEM4_ID);
		array.add(REQUIRED_ITEM5_ID);
		array.add(REQUIRED_ITEM6_ID);
		return array;
	}

	@Override
	public String toString() {
		return "ItemLimit{" +
				"id=" + id +
				", max_limit=" + max_limit +
				", required_item1_id=" + required_item1_id +
				", required_item2_id=" + required_item2_id +
				", required_item3_id=" + required_item3_id +
				", max_limit2=" + max_limit2 +
				", required_item4_id=" + required_item4_id +
				", required_item5_id=" + required_item5_id +
				", required_item6_id=" + required_item6_id +
				'}';
	}

	@Override
	public int compareTo(ItemLimit o) {
		return id - o.id;
	}
}
