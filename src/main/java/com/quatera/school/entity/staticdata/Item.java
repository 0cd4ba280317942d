/*
 * Holds one row of item master data, bound by Jackson from JSON with unknown keys skipped, as
 * public fields named after the data columns. The accessors pick the Japanese or English text for
 * a Lang, compareTo orders rows by id, and toString dumps the fields for logs. ItemType lists the
 * int codes that item_type is compared against, as ItemHolder does for CROP.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Comparable<Item> {

	/**
	 * Int codes stored in item_type; ItemHolder.findByUnlockedLevel compares rows against CROP.
	 */
	public static class ItemType {
		public static final int CROP = 1;
		public static final int FOOD = 2;
		public static final int OHTERS = 3;
		public static final int LEVEL_UP = 4;
		public static final int EXPANSION = 5;
	}

	public int id;
	public int orders;
	public int item_type;
	public int unlocked_lv;
	public int function_id;
	public String name_ja;
	public String name_en;
	public String unlock_text_ja;
	public String unlock_text_en;
	public int required_sec;
	public int price_shell;
	public int price_sell;
	public int expansion_ruby;
	public int base_value;
	public int reward_xp;
	public int[] ingredient_id;
	public int[] ingredient_number;
	public int adv2_time_limit;
	public int adv2_select_amount;
	public int adv2_cost_min;
	public int adv2_cost_max;
	public int item_ratio;
	public int[] spot3_shortening;

	/**
	 * Only Lang.JA selects the Japanese text; every other value, null included, falls back to
	 * English. getItemDescription and getUnlockText follow the same rule.
	 */
	public String getName(Lang lang) {
		if (lang == Lang.JA) {
			return name_ja;
		} else {
			return name_en;
		}
	}

	public String getItemDescription(Lang lang) {
		if (lang == Lang.JA) {
			return item_description_ja;
		} else {
			return item_description_en;
		}
	}

	@JsonIgnoreProperties
	public String getUnlockText(Lang lang) {
		if (Lang.JA.equals(lang)) {
			return unlock_text_ja;
		}
		return unlock_text_en;
	}

	@Override
	public int compareTo(Item o) {
		// Orders by ascending id: negative when this id is smaller, zero when the ids are equal.
		return id - o.id;
	}

	public String item_description_ja;
	public String item_description_en;

	@Override
	public String toString() {
		// Arrays are printed through Arrays.toString, which gives "null" for a missing array; the
		// two description fields are left out.
		return "Item{" +
				"id=" + id +
				", orders=" + orders +
				", item_type=" + item_type +
				", unlocked_lv=" + unlocked_lv +
				", function_id=" + function_id +
				", name_ja='" + name_ja + '\'' +
				", name_en='" + name_en + '\'' +
				", unlock_text_ja='" + unlock_text_ja + '\'' +
				", unlock_text_en='" + unlock_text_en + '\'' +
				", required_sec=" + required_sec +
				", price_shell=" + price_shell +
				", price_sell=" + price_sell +
				", expansion_ruby=" + expansion_ruby +
				", base_value=" + base_value +
				", reward_xp=" + reward_xp +
				", ingredient_id=" + Arrays.toString(ingredient_id) +
				", ingredient_number=" + Arrays.toString(ingredient_number) +
				", adv2_time_limit=" + adv2_time_limit +
				", adv2_select_amount=" + adv2_select_amount +
				", adv2_cost_min=" + adv2_cost_min +
				", adv2_cost_max=" + adv2_cost_max +
				", item_ratio=" + item_ratio +
				", spot3_shortening=" + Arrays.toString(spot3_shortening) +
				'}';
	}
}
