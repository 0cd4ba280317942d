/*
 * Static-data record from ai.json with interval, unlock-level, xp, percentage and emotion-display
 * settings for up to three icons. AiHolder.select reads the row with id 0, and compareTo orders
 * rows by id.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ai implements Comparable<Ai> {
	public int id;
	public int chara_linkage_interval;
	public int chara_icon_interval;
	public int icon1_unlock_lv;
	public int icon1_xp;
	public int icon2_unlock_lv;
	public int icon2_xp;
	public int icon2_percentage;
	public int icon3_unlock_lv;
	public int icon3_xp;
	public int icon3_percentage;
	public int emo_display_time;
	public int emo_display_limit;
	public int emo_display_percentage;
	public int emo_lottery_time;

	@Override
	public int compareTo(Ai o) {
		return id - o.id;
	}

	@Override
	public String toString() {
		return "Ai{" +
				"id=" + id +
				'}';
	}
}
