/*
 * Data row for unlocking a search house: required level, prerequisite id, currency and cost. Rows
 * order by ascending id, and Jackson fills the public fields by name, ignoring unknown keys.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchHouse implements Comparable<SearchHouse> {
	public static final int CURRENCY_TYPE_DIAMOND = 1;
	public static final int CURRENCY_TYPE_CROWN = 2;

	public int id;
	public int unlock_lv;
	public int unlock_id;
	/**
	 * 1 is diamond and 2 is crown per the constants above; an absent key leaves 0, which is
	 * neither.
	 */
	public int currency_type;
	public int unlock_cost;

	@Override
	public String toString() {
		return "SearchHouse{" +
				"id=" + id +
				", unlock_lv=" + unlock_lv +
				", unlock_id=" + unlock_id +
				", currency_type=" + currency_type +
				", unlock_cost=" + unlock_cost +
				'}';
	}

	@Override
	public int compareTo(SearchHouse o) {
		return this.id - o.id;
	}
}
