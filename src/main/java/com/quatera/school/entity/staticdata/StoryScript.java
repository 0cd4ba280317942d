/*
 * One step of a story script: the story and room it belongs to, an action code with a target and
 * position, a sentence in Japanese and English, image files, and help titles and sentences for
 * each language. The getters return the Japanese field only for Lang.JA and the English one
 * otherwise. StoryScriptHolder groups steps by story_id, and rows order by ascending id.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoryScript implements Comparable<StoryScript> {
	public int id;
	/** ストーリーID **/
	public int story_id;
	public int room_id;
	public int action;
	public int target_id;
	public int position_x;
	public int position_y;
	public int position_angle;
	public int attribute;
	/**
	 * Array fields stay null when their data key is missing, so readers must check for null before
	 * indexing.
	 */
	public int[] adjust_position;
	public String sentence_ja;
	public String sentence_en;
	public String[] image_file;
	/** ヘルプ用テキスト **/
	public String[] help_title_ja;
	public String[] help_title_en;
	public String[] help_sentence_ja;
	public String[] help_sentence_en;

	public String getSentence(Lang lang) {
		if (lang == Lang.JA) {
			return sentence_ja;
		} else {
			return sentence_en;
		}
	}

	public String[] getHelpTitle(Lang lang) {
		if (lang == Lang.JA) {
			return help_title_ja;
		} else {
			return help_title_en;
		}
	}

	/**
	 * Returns the stored array itself, so a caller that writes into it changes the shared row.
	 */
	public String[] getHelpSentence(Lang lang) {
		if (lang == Lang.JA) {
			return help_sentence_ja;
		} else {
			return help_sentence_en;
		}
	}

	@Override
	public int compareTo(StoryScript o) {
		return this.id - o.id;
	}

	/**
	 * Arrays.toString prints array contents and writes "null" for a null array, so this never
	 * fails on missing arrays.
	 */
	@Override
	public String toString() {
		return "StoryScript{" +
				"id=" + id +
				", story_id=" + story_id +
				", room_id=" + room_id +
				", action=" + action +
				", target_id=" + target_id +
				", position_x=" + position_x +
				", position_y=" + position_y +
				", position_angle=" + position_angle +
				", attribute=" + attribute +
				", adjust_position=" + Arrays.toString(adjust_position) +
				", sentence_ja='" + sentence_ja + '\'' +
				", sentence_en='" + sentence_en + '\'' +
				", image_file=" + Arrays.toString(image_file) +
				", help_title_ja=" + Arrays.toString(help_title_ja) +
				", help_title_en=" + Arrays.toString(help_title_en) +
				", help_sentence_ja=" + Arrays.toString(help_sentence_ja) +
				", help_sentence_en=" + Arrays.toString(help_sentence_en) +
				'}';
	}
}
