/*
 * One room_quest row, bound from JSON with unknown keys skipped. RoomQuestHolder selects rows by
 * room_id, quest_set_id, required_character_id and id_specified. getName gives the Japanese name
 * for Lang.JA and the English one otherwise, and rows sort by id.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoomQuest implements Comparable<RoomQuest> {
	/**
	 * Codes stored in quest_type.
	 */
	public static final int QUEST_TYPE_FLOOR_DECO = 201;
	public static final int QUEST_TYPE_FLOOR = 202;
	public static final int QUEST_TYPE_WALLPAPER = 203;

	public int id;
	public int room_id;
	public int quest_set_id;
	public int required_character_id;
	public int orders;
	public int quest_type;
	public int value_specified;
	public int id_specified;
	public int reward_heart;
	public String name_ja;
	public String name_en;
	/**
	 * Only an English hint field exists; toString prints it, and no accessor here reads it.
	 */
	public String hint_en;

	public String getName(Lang lang) {
		if (lang == Lang.JA) {
			return name_ja;
		} else {
			return name_en;
		}
	}

	@Override
	public String toString() {
		return "RoomQuest{" +
				"id=" + id +
				", room_id=" + room_id +
				", quest_set_id=" + quest_set_id +
				", required_character_id=" + required_character_id +
				", orders=" + orders +
				", quest_type=" + quest_type +
				", value_specified=" + value_specified +
				", id_specified=" + id_specified +
				", reward_heart=" + reward_heart +
				", name_ja='" + name_ja + '\'' +
				", name_en='" + name_en + '\'' +
				", hint_en='" + hint_en + '\'' +
				'}';
	}

	@Override
	public int compareTo(RoomQuest o) {
		return id - o.id;
	}
}
