/*
 * Pairs a prize from the server's gacha data with details resolved once at construction through
 * its GachaType: the localized name, the rarity and the popup text, which is null for types
 * without one. The duplicate-reward lookup is passed on to GachaLogic.
 */
package com.quatera.school.scene.gacha.model;

import com.quatera.school.api.gacha.model.Item;
import com.quatera.school.constant.Lang;
import com.quatera.school.scene.gacha.GachaLogic;

public class ItemModel {
    public final int id;
    public final GachaType type;
    public final String name;
    public final int weight;
    public final String item;
    public final int rarity;
    public final String popupText;

    public ItemModel(Item item, GachaType gachaType, Lang lang) {
        this.id = item.id;
        this.type = gachaType;
        this.name = type.getItemName(this.id, lang);
        this.weight = item.weight;
        this.item = item.item;
        this.rarity = gachaType.getItemRarity(this.id);
        this.popupText = gachaType.getItemPopupText(this.id, lang);
    }

    public int getItemIdOfDuplicationReward() {
        return GachaLogic.getItemIdOfDuplicationReward(this);
    }
}
