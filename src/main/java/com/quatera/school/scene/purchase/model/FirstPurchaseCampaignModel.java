/*
 * Exposes the deco id that the settings name as the first-purchase reward, and resolves its
 * display name in the session's language through the shop table.
 */
package com.quatera.school.scene.purchase.model;

import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;

public class FirstPurchaseCampaignModel {
    private final GameData gameData;
    public final int decoId;

    public FirstPurchaseCampaignModel(GameData gameData) {
        this.gameData = gameData;
        decoId = SettingHolder.INSTANCE.getSetting().first_buy_reward_deco_id;
    }

    public String getDecoName() {
        Shop shop = ShopHolder.INSTANCE.findById(decoId);
        // An id with no shop entry yields an empty name rather than null.
        if (shop == null) {
            return "";
        }
        return shop.getName(gameData.sessionData.lang);
    }

}
