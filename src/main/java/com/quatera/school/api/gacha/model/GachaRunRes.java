/*
 * Reply of a gacha draw. It extends ApiResponse for the session id and key that GachaRun stores,
 * and holds the resulting items, coupons and a gacha list.
 */
package com.quatera.school.api.gacha.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.api.mailbox.model.Coupon;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GachaRunRes extends ApiResponse {
	public Item[] items;
	public Coupon[] coupons;

	public Gacha[] rouletteList;

	@Override
	public String toString() {
		// Each array is skipped when null, so a missing list prints as an empty section instead of
		// throwing.
		String string = "RouletteRes:" + super.toString() + " item:";
		if (items != null) {
			for (Item item : items) {
				string += item;
			}
		}
		string += " } coupons:";
		if (coupons != null) {
			for (Coupon coupon : coupons) {
				string += coupon;
			}
		}
		string += " rouletteList [";
		if (rouletteList != null) {
			for (Gacha gacha : rouletteList) {
				string += gacha;
			}
		}
		string += "]";
		string += " }";
		return string;
	}
}
