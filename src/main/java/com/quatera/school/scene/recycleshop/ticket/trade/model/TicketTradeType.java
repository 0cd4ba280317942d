/*
 * Immutable pair of a trade entry's material kind and rarity; TicketTradeTabItems gives items
 * rarity 0 and decos their shop rarity.
 */
package com.quatera.school.scene.recycleshop.ticket.trade.model;

public class TicketTradeType {

    /**
     * アイテムの入手種別
     * 必ずしもアイテムを意味しない
     */
    public final Material material;

    public final int rarity;

    public TicketTradeType(int rarity, Material material) {
        this.rarity = rarity;
        this.material = material;
    }

    public enum Material {
        ITEM,
        ROOM,
        DECO
    }

}
