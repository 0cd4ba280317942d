/*
 * Records when, and for which bonus id, the purchase bonus dialog was last shown on the farm and
 * in the shop.
 */
package com.quatera.school.entity;

public class PurchaseBonus {
    public long lastShowDialogInFarm;
    public long lastShowDialogInShop;
    public int lastShowIdInFarm;
    public int lastShowIdInShop;
}
