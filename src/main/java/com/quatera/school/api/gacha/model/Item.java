/*
 * One item entry with id, item text and weight, used in item sets and draw replies; unknown JSON
 * fields are ignored.
 */
package com.quatera.school.api.gacha.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {
	public int id;
	public String item;
	public int weight;

	@Override
	public String toString() {
		return "Item { id:" + id + " item:" + item + " weight:" + weight + " }";
	}
}
