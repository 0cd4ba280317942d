/*
 * One quest row, bound from JSON with unknown keys skipped; it gives its name and hint in Japanese
 * for Lang.JA and in English otherwise, and rows sort by id.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Quest implements Comparable<Quest> {
	public int id;
	public int orders;
	public int quest_type;
	public int id_specified;
	public int value_specified;
	public int unlocked_lv;
	public int unlocked_quest_id;
	public int reward_shell;
	public int reward_xp;
	public String name_ja;
	public String name_en;
	public String hint_ja;
	public String hint_en;

	/**
	 * Any Lang other than JA, null included, falls back to the English field.
	 */
	@JsonIgnoreProperties
	public String getName(Lang lang) {
		if (lang == Lang.JA) {
			return name_ja;
		} else {
			return name_en;
		}
	}

	@JsonIgnoreProperties
	public String getHint(Lang lang) {
		if (lang == Lang.JA) {
			return hint_ja;
		} else {
			return hint_en;
		}
	}

	@Override
	public int compareTo(Quest o) {
		return id - o.id;
	}
}
