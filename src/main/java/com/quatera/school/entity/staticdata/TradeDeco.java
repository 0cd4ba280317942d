/*
 * Data row for a trade offer with a decoration reward, holding slot, reward, currency and price
 * fields.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TradeDeco implements Comparable<TradeDeco> {
	public int id;
	public int slot;
	public int slot_amount;
	public int reward_type;
	public int reward_code;
	public int reward_value;
	public int currency_type;
	public int price;

	/**
	 * Orders by slot, not id, so rows that share a slot compare as equal.
	 */
	@Override
	public int compareTo(TradeDeco o) {
		return this.slot - o.slot;
	}
}
