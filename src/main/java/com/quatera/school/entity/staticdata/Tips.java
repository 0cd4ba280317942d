/*
 * Data row for a tip with a required level and a title and text in Japanese and English. The
 * getters choose Japanese only for Lang.JA, and rows order by ascending id.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tips implements Comparable<Tips> {
	public int id;
	/**
	 * TipsHolder.getUnlockedTips includes the tip once the value it is given reaches this level.
	 */
	public int required_lv;
	public String title_ja;
	public String text_ja;
	public String text_en;
	public String title_en;

	public String getTitle(Lang lang) {
		if (lang == Lang.JA) {
			return title_ja;
		} else {
			return title_en;
		}
	}

	public String getText(Lang lang) {
		if (lang == Lang.JA) {
			return text_ja;
		} else {
			return text_en;
		}
	}

	@Override
	public int compareTo(Tips o) {
		return this.id - o.id;
	}
}
