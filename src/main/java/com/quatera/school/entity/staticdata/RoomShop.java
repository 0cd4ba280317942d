/*
 * One room_shop row, bound from JSON with unknown keys skipped, holding names, unlock texts, size,
 * price and sale settings. getName and getUnlockText pick Japanese for Lang.JA and English for any
 * other value, null included, and rows sort by id.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoomShop implements Comparable<RoomShop> {
	/**
	 * Codes compared with tab_number.
	 */
	public static final int TAB_NUMBER_DECO = 1;
	public static final int TAB_NUMBER_FLOOR_PATTERN = 2;
	public static final int TAB_NUMBER_WALL_PATTERN = 4;

	public int id;
	public String name_ja;
	public String name_en;
	public String unlock_text_ja;
	public String unlock_text_en;
	public int rarity;
	public int tab_number;
	public int width;
	public int height;
	public int always_sell_flag;
	public int unlocked_lv;
	public int currency_type;
	public int price;
	public int priority;
	public int animation;
	/**
	 * Stays 0 when a JSON row has no effect key, because Jackson sets only the fields present in
	 * the input.
	 */
	public int effect = 0;
	public int orders;
	public int purchase_limit;
	public int party_sp_reward_flag;

	@JsonIgnoreProperties
	public String getName(Lang lang) {
		if (lang == Lang.JA) {
			return name_ja;
		} else {
			return name_en;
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
	public String toString() {
		// Leaves out the unlock texts, effect and party_sp_reward_flag.
		return "RoomShop{" +
				"id=" + id +
				", name_ja='" + name_ja + '\'' +
				", name_en='" + name_en + '\'' +
				", rarity=" + rarity +
				", tab_number=" + tab_number +
				", width=" + width +
				", height=" + height +
				", always_sell_flag=" + always_sell_flag +
				", unlocked_lv=" + unlocked_lv +
				", currency_type=" + currency_type +
				", price=" + price +
				", priority=" + priority +
				", animation=" + animation +
				", orders=" + orders +
				", purchase_limit=" + purchase_limit +
				'}';
	}

	@Override
	public int compareTo(RoomShop o) {
		return id - o.id;
	}
}
