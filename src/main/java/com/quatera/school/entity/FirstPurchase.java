/*
 * Jackson-mapped first-purchase state: whether it has happened and when its dialog was last shown
 * on the farm and in the shop.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FirstPurchase {
    public boolean purchased;
    public long lastShowDialogInFarm;
    public long lastShowDialogInShop;
}
