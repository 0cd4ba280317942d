/*
 * Data row for a shell purchase option with price, amount and an orders value. Rows order by
 * ascending id, and Jackson binds the fields by name.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Shell implements Comparable<Shell> {
	public int id;
	public int price;
	public int amount;
	public int orders;

	@Override
	public int compareTo(Shell o) {
		return this.id - o.id;
	}
}
