/*
 * Jackson-mapped record of the last sale ID and the last dialog value shown, kept separately for
 * the farm and the shop.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleData {
    public int lastShowIdInFarm;
    public int lastShowIdInShop;
    public long lastShowDialogInFarm;
    public long lastShowDialogInShop;

}
