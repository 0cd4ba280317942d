/*
 * Roulette run result: an item array, coupons and a roulette list, plus the session id and key
 * from ApiResponse that RouletteRun stores in the session.
 */
package com.quatera.school.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.api.mailbox.model.Coupon;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RouletteRes extends ApiResponse {
    public Item[] items;
    public Coupon[] coupons;
    public Roulette[] rouletteList;

    /**
     * Starts from the masked ApiResponse text, then appends the items, coupons and roulettes with
     * no separators. A null array adds nothing between its labels.
     */
    @Override
    public String toString() {
        String str = "RouletteRes:";
        str += super.toString();
        str += " item:";
        if (items != null) {
            for (Item item : items) {
                str += item;
            }
        }
        str += " } coupons:";
        if (coupons != null) {
            for (Coupon coupon : coupons) {
                str += coupon;
            }
        }
        str += " rouletteList [";
        if (rouletteList != null) {
            for (Roulette roulette : rouletteList) {
                str += roulette;
            }
        }
        str += "]";
        str += " }";
        return str;
    }
}
