/*
 * Data row for a purchasable shop item, with Japanese and English versions of its name, unlock
 * text and popup text, plus price, placement and flag fields. The three getters return the
 * Japanese string only for Lang.JA and the English one for any other value, null included. Rows
 * order by ascending id, and toString shows only the id and Japanese name.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Shop implements Comparable<Shop> {
	/**
	 * Codes for currency_type: 1 is ruby, 2 is shell.
	 */
	public static class CurrencyType {
		public static final int RUBY = 1;
		public static final int SHELL = 2;
	}

	public int id;
	public String name_ja;
	public String name_en;
	public int price;
	public int currency_type;
	public int rare;
	public int unlocked_lv;
	public String unlock_text_ja;
	public String unlock_text_en;
	public int tab_number;
	public int orders;
	public int size;
	public int priority;
	public int always_sell_flag;
	public int move_flag;
	public int character_move_flag;
	public int tall_flag;
	public String popup_text_ja;
	public String popup_text_en;
	public int collabo_flag;
	public int purchase_limit;
	/** 空間エフェクト **/
	public int effect;
	public int animation;
	public int grid_position;
	public int land_effect;

	@JsonIgnoreProperties
	public String getName(Lang lang) {
		// Compares the enum by identity, so a null lang goes to the English branch.
		if (lang == Lang.JA) {
			return name_ja;
		} else {
			return name_en;
		}
	}

	@JsonIgnoreProperties
	public String getPopupText(Lang lang) {
		if (lang == Lang.JA) {
			return popup_text_ja;
		} else {
			return popup_text_en;
		}
	}

	@JsonIgnoreProperties
	public String getUnlockText(Lang lang) {
		// Lang.JA.equals(lang) also accepts null and then picks English.
		if (Lang.JA.equals(lang)) {
			return unlock_text_ja;
		} else {
			return unlock_text_en;
		}
	}

	@Override
	public int compareTo(Shop o) {
		return this.id - o.id;
	}

	@Override
	public String toString() {
		return "Shop{" + "id=" + id + ", name_ja=" + name_ja + '}';
	}
}
