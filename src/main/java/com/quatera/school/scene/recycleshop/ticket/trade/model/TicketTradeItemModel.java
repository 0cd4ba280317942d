/*
 * Pairs one trade entity with the game data so views can ask how much ruby is missing and which
 * popup text to show; each model has its own info window tracker.
 */
package com.quatera.school.scene.recycleshop.ticket.trade.model;

import com.quatera.school.constant.Lang;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;

public class TicketTradeItemModel {

    public final CurrentInfoWindow currentInfoWindow = new CurrentInfoWindow();

    private final GameData gameData;

    public final Type type;
    public final TicketTradeEntity entity;

    public TicketTradeItemModel(GameData data, Type type, TicketTradeEntity entity) {
        this.gameData = data;
        this.type = type;
        this.entity = entity;
    }

    /**
     * Zero or negative means affordable; price 300 with 120 ruby gives 180 short.
     */
    public int calcShortRubyCount() {
        int ruby = gameData.coreData.ruby;
        int price = entity.getPrice();
        return price - ruby;
    }

    public String getPopupText(TicketTradeType type, int downloadId, Lang lang) {
        // Only DECO entries read shop popup text, JA or else English; ROOM and ITEM get an empty
        // string.
        switch (type.material) {
            case DECO:
                Shop shop = ShopHolder.INSTANCE.findById(downloadId);
                return lang == Lang.JA ? shop.popup_text_ja : shop.popup_text_en;
        }
        return "";
    }

    public boolean isLargeEffect() {
        return true;
    }


    public enum Type {
        TICKET_TRADE {
            @Override
            public String getName() {
                return "";
            }
        };

        public abstract String getName();
    }

}
