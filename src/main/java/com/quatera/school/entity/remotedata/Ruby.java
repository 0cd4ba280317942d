/*
 * Plain data record for one ruby product taken from a login response; Jackson fills the public
 * fields and skips unknown JSON properties, and RubyHolder stores these records keyed by
 * product_id.
 */
package com.quatera.school.entity.remotedata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@SuppressWarnings("unusedAssignment")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ruby implements Comparable<Ruby> {
	public int id;
	public String product_id;
	public int virtual_currency_paid;
	public int virtual_currency_free;
	public int image_id;
	public int sale_id;
	public int orders;

	@Override
	public int compareTo(Ruby o) {
		return id - o.id;
	}

	@Override
	public String toString() {
		return " Ruby:{ id:" + id
				+ " product_id:" + product_id
				+ " paid:" + virtual_currency_paid
				+ " free:" + virtual_currency_free
				+ " image_id:" + image_id
				+ " sale_id:" + sale_id
				+ " }";
	}
}
