/*
 * Exploration row read by Jackson: its level gate, item slots and kinds, bonus characters, reward
 * chances and up to three created items.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

import java.util.Arrays;

/**
 * Unknown columns are skipped; fields with no column keep 0 or null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Explore implements Comparable<Explore>{
	public int id;
	public String name_ja;
	public String name_en;
	public int type;
	public int unlocked_lv;
	public int item_slot;
	public int must_item_id;
	public int xp_range;
	/**
	 * Either int array may be null when its column is absent, and toString then prints null.
	 */
	public int[] process_select;
	public int[] required_item_kind;
	public int bonus_character_id_for_item;
	public int bonus_character_id_to_meet;
	public int reward_heart;
	public int reward_chance_ruby;
	public int reward_chance_expansion_item;
	public int reward_chance_expansion_item2;
	public int create_item1_id;
	public int create_item1_amount;
	public int create_item2_id;
	public int create_item2_amount;
	public int create_item3_id;
	public int create_item3_amount;

	/**
	 * Lang.JA gives name_ja; any other value, null included, gives name_en.
	 */
	public String getName(final Lang lang) {
		return lang == Lang.JA ? name_ja : name_en;
	}

	@Override
	public int compareTo(final Explore another) {
		// Sorts by ascending id; ids 9 and 4 give 5, so id 4 comes first.
		return this.id - another.id;
	}

	/**
	 * With no equals or hashCode override, two Explore rows are equal only when they are the same
	 * object.
	 */
	@Override
	public String toString() {
		// Prints each string field in quotes, a null one as 'null', and expands arrays through
		// Arrays.toString.
		return "Explore{" +
				"id=" + id +
				", name_ja='" + name_ja + '\'' +
				", name_en='" + name_en + '\'' +
				", type=" + type +
				", unlocked_lv=" + unlocked_lv +
				", item_slot=" + item_slot +
				", must_item_id=" + must_item_id +
				", xp_range=" + xp_range +
				", process_select=" + Arrays.toString(process_select) +
				", required_item_kind=" + Arrays.toString(required_item_kind) +
				", bonus_character_id_for_item=" + bonus_character_id_for_item +
				", bonus_character_id_to_meet=" + bonus_character_id_to_meet +
				", reward_heart=" + reward_heart +
				", reward_chance_ruby=" + reward_chance_ruby +
				", reward_chance_expansion_item=" + reward_chance_expansion_item +
				", create_item1_id=" + create_item1_id +
				", create_item1_amount=" + create_item1_amount +
				", create_item2_id=" + create_item2_id +
				", create_item2_amount=" + create_item2_amount +
				", create_item3_id=" + create_item3_id +
				", create_item3_amount=" + create_item3_amount +
				'}';
	}
}
