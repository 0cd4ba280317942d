/*
 * One room_list row, bound from JSON with unknown keys skipped, holding names, a required
 * character, an animation speed and animation file names. getName picks the Japanese name for
 * Lang.JA and the English one otherwise; the sub-names have no accessor. toString prints the
 * file-name array through Arrays.toString, and rows sort by id.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoomList implements Comparable<RoomList> {
	public int id;
	public String name_ja;
	public String sub_name_ja;
	public String name_en;
	public String sub_name_en;
	public int required_character_id;
	public int lock_character_flag;
	public int anime_speed;
	public String[] anime_file_name;

	public String getName(Lang lang) {
		if (lang == Lang.JA) {
			return name_ja;
		} else {
			return name_en;
		}
	}

	@Override
	public String toString() {
		return "RoomList{" +
				"id=" + id +
				", name_ja='" + name_ja + '\'' +
				", sub_name_ja='" + sub_name_ja + '\'' +
				", name_en='" + name_en + '\'' +
				", sub_name_en='" + sub_name_en + '\'' +
				", required_character_id=" + required_character_id +
				", lock_character_flag=" + lock_character_flag +
				", anime_speed=" + anime_speed +
				", anime_file_name=" + Arrays.toString(anime_file_name) +
				'}';
	}

	@Override
	public int compareTo(RoomList o) {
		return id - o.id;
	}
}
