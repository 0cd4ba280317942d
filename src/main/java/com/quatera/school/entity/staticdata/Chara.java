/*
 * Holds one character row of static data, filled by Jackson through its public fields, with paired
 * Japanese and English columns for the name, description, quest theme and status texts. The Lang
 * getters pick one text from each pair. Ordering and equals use the id alone, while hashCode mixes
 * in nearly every field. CharaHolder keeps these rows and groups them by group_character_id.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

import java.util.Arrays;

/**
 * Columns with no matching field are skipped instead of failing deserialization, and fields with
 * no column keep Java defaults of 0 or null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Chara implements Comparable<Chara> {
	public int id;
	public String name_ja;
	public String name_en;
	/**
	 * These int arrays may stay null when the column is absent; toString prints such an array as
	 * null and hashCode counts it as 0 through the Arrays helpers.
	 */
	public int[] start_end_status;
	public int unlock_lv;
	public int unlock_type;
	public int character_orders;
	public int orders;
	/**
	 * CharaHolder.findByGroupCharacterId compares this value to collect every row of one group.
	 */
	public int group_character_id;
	public int move_type;
	public int[] facility_to_operate;

	public int add_heart1_min;
	public int add_heart1_max;
	public int add_heart3_min;
	public int add_heart3_max;
	public int favorite_room_id;
	public int encounter_rate;
	public int enable_flag;
	public int character_meet_safety_line;
	public String description_ja;
	public String description_en;
	public String quest_theme_ja;
	public String quest_theme_en;
	public String status1_text1_ja;
	public String status1_text2_ja;
	public String status1_text3_ja;
	public String status1_text4_ja;
	public String status1_text1_en;
	public String status1_text2_en;
	public String status1_text3_en;
	public String status1_text4_en;
	public String status2_text_ja;
	public String status2_text_en;
	public String status3_text_ja;
	public String status3_text_en;
	public String status4_text_ja;
	public String status4_text_en;

	public int create_item1_id;
	public int create_item1_amount;
	public int create_item2_id;
	public int create_item2_amount;
	public int create_item3_id;
	public int create_item3_amount;

	/**
	 * Returns name_ja only for Lang.JA; any other value, null included, gets name_en, and either
	 * field may itself be null.
	 */
	public String getName(final Lang lang) {
		return lang == Lang.JA ? name_ja : name_en;
	}

	/**
	 * Uses the same rule: Lang.JA gives the _ja field and everything else gives the _en field.
	 */
	public String getDescription(final Lang lang) {
		return lang == Lang.JA ? description_ja : description_en;
	}

	public String getQuestTheme(final Lang lang) {
		return lang == Lang.JA ? quest_theme_ja : quest_theme_en;
	}

	/**
	 * The four status1 getters and the status2 to status4 getters below all pick between their _ja
	 * and _en pair in the same way, one getter per text slot.
	 */
	public String getStatus1Text1(final Lang lang) {
		return lang == Lang.JA ? status1_text1_ja : status1_text1_en;
	}

	public String getStatus1Text2(final Lang lang) {
		return lang == Lang.JA ? status1_text2_ja : status1_text2_en;
	}

	public String getStatus1Text3(final Lang lang) {
		return lang == Lang.JA ? status1_text3_ja : status1_text3_en;
	}

	public String getStatus1Text4(final Lang lang) {
		return lang == Lang.JA ? status1_text4_ja : status1_text4_en;
	}

	public String getStatus2Text(final Lang lang) {
		return lang == Lang.JA ? status2_text_ja : status2_text_en;
	}

	public String getStatus3Text(final Lang lang) {
		return lang == Lang.JA ? status3_text_ja : status3_text_en;
	}

	public String getStatus4Text(final Lang lang) {
		return lang == Lang.JA ? status4_text_ja : status4_text_en;
	}

	@Override
	public int compareTo(final Chara another) {
		// Orders by the difference of ids: ids 3 and 7 give -4, so the lower id sorts first, and
		// equal ids give 0.
		return this.id - another.id;
	}

	@Override
	public String toString() {
		// String fields are quoted and a null one prints as 'null'; arrays print their contents,
		// for example [1, 2].
		return "Chara{" +
				"id=" + id +
				", name_ja='" + name_ja + '\'' +
				", name_en='" + name_en + '\'' +
				", start_end_status=" + Arrays.toString(start_end_status) +
				", unlock_lv=" + unlock_lv +
				", unlock_type=" + unlock_type +
				", character_orders=" + character_orders +
				", orders=" + orders +
				", group_character_id=" + group_character_id +
				", move_type=" + move_type +
				", facility_to_operate=" + Arrays.toString(facility_to_operate) +
				", add_heart1_min=" + add_heart1_min +
				", add_heart1_max=" + add_heart1_max +
				", add_heart3_min=" + add_heart3_min +
				", add_heart3_max=" + add_heart3_max +
				", favorite_room_id=" + favorite_room_id +
				", encounter_rate=" + encounter_rate +
				", enable_flag=" + enable_flag +
				", character_meet_safety_line=" + character_meet_safety_line +
				", description_ja='" + description_ja + '\'' +
				", description_en='" + description_en + '\'' +
				", quest_theme_ja='" + quest_theme_ja + '\'' +
				", quest_theme_en='" + quest_theme_en + '\'' +
				", status1_text1_ja='" + status1_text1_ja + '\'' +
				", status1_text2_ja='" + status1_text2_ja + '\'' +
				", status1_text3_ja='" + status1_text3_ja + '\'' +
				", status1_text4_ja='" + status1_text4_ja + '\'' +
				", status1_text1_en='" + status1_text1_en + '\'' +
				", status1_text2_en='" + status1_text2_en + '\'' +
				", status1_text3_en='" + status1_text3_en + '\'' +
				", status1_text4_en='" + status1_text4_en + '\'' +
				", status2_text_ja='" + status2_text_ja + '\'' +
				", status2_text_en='" + status2_text_en + '\'' +
				", status3_text_ja='" + status3_text_ja + '\'' +
				", status3_text_en='" + status3_text_en + '\'' +
				", status4_text_ja='" + status4_text_ja + '\'' +
				", status4_text_en='" + status4_text_en + '\'' +
				", create_item1_id=" + create_item1_id +
				", create_item1_amount=" + create_item1_amount +
				", create_item2_id=" + create_item2_id +
				", create_item2_amount=" + create_item2_amount +
				", create_item3_id=" + create_item3_id +
				", create_item3_amount=" + create_item3_amount +
				'}';
	}

	@Override
	public boolean equals(final Object obj) {
		// The instanceof test is false for null, so equals(null) returns false without touching
		// any field.
		if (!(obj instanceof Chara)) {
			return false;
		}
		// Two rows are equal exactly when compareTo gives 0, that is when their ids match,
		// whatever their other fields hold.
		return this.compareTo((Chara) obj) == 0;
	}

	@Override
	public int hashCode() {
		// Seeds the usual 31-multiplier chain with id, then folds in each field in turn so that
		// the order of fields affects the result.
		int result = id;
		// A null string adds 0 in place of its own hash.
		result = 31 * result + (name_ja != null ? name_ja.hashCode() : 0);
		result = 31 * result + (name_en != null ? name_en.hashCode() : 0);
		// Arrays.hashCode hashes the contents, so two arrays with equal elements give equal
		// values.
		result = 31 * result + Arrays.hashCode(start_end_status);
		result = 31 * result + unlock_lv;
		result = 31 * result + unlock_type;
		result = 31 * result + character_orders;
		result = 31 * result + orders;
		// group_character_id is not folded into this chain; the step moves from orders straight to
		// move_type.
		result = 31 * result + move_type;
		result = 31 * result + Arrays.hashCode(facility_to_operate);
		result = 31 * result + add_heart1_min;
		result = 31 * result + add_heart1_max;
		result = 31 * result + add_heart3_min;
		result = 31 * result + add_heart3_max;
		result = 31 * result + favorite_room_id;
		result = 31 * result + encounter_rate;
		result = 31 * result + enable_flag;
		result = 31 * result + character_meet_safety_line;
		result = 31 * result + (description_ja != null ? description_ja.hashCode() : 0);
		result = 31 * result + (description_en != null ? description_en.hashCode() : 0);
		result = 31 * result + (quest_theme_ja != null ? quest_theme_ja.hashCode() : 0);
		result = 31 * result + (quest_theme_en != null ? quest_theme_en.hashCode() : 0);
		result = 31 * result + (status1_text1_ja != null ? status1_text1_ja.hashCode() : 0);
		result = 31 * result + (status1_text2_ja != null ? status1_text2_ja.hashCode() : 0);
		result = 31 * result + (status1_text3_ja != null ? status1_text3_ja.hashCode() : 0);
		result = 31 * result + (status1_text4_ja != null ? status1_text4_ja.hashCode() : 0);
		result = 31 * result + (status1_text1_en != null ? status1_text1_en.hashCode() : 0);
		result = 31 * result + (status1_text2_en != null ? status1_text2_en.hashCode() : 0);
		result = 31 * result + (status1_text3_en != null ? status1_text3_en.hashCode() : 0);
		result = 31 * result + (status1_text4_en != null ? status1_text4_en.hashCode() : 0);
		result = 31 * result + (status2_text_ja != null ? status2_text_ja.hashCode() : 0);
		result = 31 * result + (status2_text_en != null ? status2_text_en.hashCode() : 0);
		result = 31 * result + (status3_text_ja != null ? status3_text_ja.hashCode() : 0);
		result = 31 * result + (status3_text_en != null ? status3_text_en.hashCode() : 0);
		result = 31 * result + (status4_text_ja != null ? status4_text_ja.hashCode() : 0);
		result = 31 * result + (status4_text_en != null ? status4_text_en.hashCode() : 0);
		result = 31 * result + create_item1_id;
		result = 31 * result + create_item1_amount;
		result = 31 * result + create_item2_id;
		result = 31 * result + create_item2_amount;
		result = 31 * result + create_item3_id;
		result = 31 * result + create_item3_amount;
		// The int multiplications wrap on overflow, which changes only the value returned and
		// never throws.
		return result;
	}
}
