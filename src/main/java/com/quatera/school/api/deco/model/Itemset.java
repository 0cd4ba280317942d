/*
 * Named group of roulette items. toString appends each Item's text with no separator, and shows an
 * empty bracket pair when items is null.
 */
package com.quatera.school.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Itemset {
    public String id;
    public String name;
    public Item[] items;
    @Override
    public String toString() {
        String str = "Itemset { id:" + id + " name:" + name;
        str += " items:[";
        if (items != null) {
            for (Item item : items) {
                str += item;
            }
        }
        str += "] }";
        return str;
    }
}
