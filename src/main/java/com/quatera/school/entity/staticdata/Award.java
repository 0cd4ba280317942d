/*
 * Static-data row from award.json. It holds Japanese and English names, a type, three required
 * numbers, an enable flag, an orders value and the value_specified that AwardHolder.findByType
 * matches on.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

@SuppressWarnings({"unused", "WeakerAccess"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Award implements Comparable<Award> {
	public int id;
	public String name_ja;
	public String name_en;
	public int award_type;
	public int required_number_1;
	public int required_number_2;
	public int required_number_3;
	public int enable_flag;
	public int orders;
	public int value_specified;

	public String getName(Lang lang) {
		// Every language other than JA, including null, gets the English name.
		if (lang == Lang.JA) {
			return name_ja;
		}
		return name_en;
	}

	@Override
	public int compareTo(Award o) {
		return id - o.id;
	}

	@Override
	public String toString() {
		return "Award{" +
				"id=" + id +
				", name_ja=" + name_ja +
				'}';
	}
}
