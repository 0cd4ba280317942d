/*
 * Data row for a tradable reward with reward and currency fields and a separate price field for
 * each day from Monday to Sunday. Jackson binds each field by name, so a missing day's key leaves
 * that price at 0. Rows order by ascending id.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TradeItem implements Comparable<TradeItem> {
	public int id;
	public int reward_type;
	public int reward_code;
	public int reward_value;
	public int currency_type;
	public int price_mon;
	public int price_tue;
	public int price_wed;
	public int price_thu;
	public int price_fri;
	public int price_sat;
	public int price_sun;

	@Override
	public int compareTo(TradeItem o) {
		return this.id - o.id;
	}
}
