/*
 * Wraps one farm-mode Shop row as a shop item. The constructor passes the row's id, tab, price,
 * unlock level and order to the base model, along with the storage count read at construction
 * time. Status is set once, from the currency type and always-sell flag. Name, popup text, new,
 * sale, limited and functional queries all read the same Shop record. Sold-out and storage checks
 * re-read live counts from UserDataManager on each call, so they follow purchases made after
 * construction.
 */
package com.quatera.school.scene.shop.model;

import com.quatera.school.constant.Lang;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.IconLayer;

public class FarmShopItemModel extends ShopItemModel {
    public final Shop shop;

    public FarmShopItemModel(final GameData gameData, final Shop shop, final boolean newIcon) {
        super(IconLayer.Mode.FARM, gameData, newIcon, shop.id, shop.tab_number, shop.price, UserDataManager.getStorage(gameData, shop.id), shop.unlocked_lv, shop.orders);
        this.shop = shop;
        // Set after the super call, so the status reflects the row's currency type and always-sell
        // flag at construction and is not recomputed later.
        this.status = getStatus(shop.currency_type, shop.always_sell_flag);
    }

    FarmShopItemModel(final GameData gameData, final Shop shop) {
        this(gameData, shop, false);
    }

    @Override
    public String getName(Lang lang) {
        return shop.getName(lang);
    }

    @Override
    public String getPopupText(Lang lang) {
        return shop.getPopupText(lang);
    }

    @Override
    public boolean isNew() {
        // New while the id is in the user's new_decos list; the list sits in shared user data, so
        // clearing an id there affects every model with that id.
        return gameData.userData.new_decos.contains(shop.id);
    }

    @Override
    public boolean isSale() {
        return isSale(shop.price);
    }

    @Override
    public boolean isLimitedDeco() {
        return isLimitedDeco(shop.always_sell_flag);
    }

    @Override
    public boolean isFunctional() {
        return isFunctional(shop.effect);
    }

    @Override
    public boolean isRoomQuest() {
        // Farm items never belong to a room quest, so this and the character id below always
        // report none.
        return false;
    }

    @Override
    public int getRoomQuestCharaId() {
        return -1;
    }

    @Override
    protected boolean isSoldOut() {
        // A purchase_limit of 0 means no cap, so the item is never sold out; with a limit of 3, a
        // deco count of 3 or more reports sold out.
        if(shop.purchase_limit == 0) {
            return false;
        }

        return UserDataManager.getDecoCount(gameData, shop.id) >= shop.purchase_limit;
    }

    @Override
    protected boolean isStorage() {
        return UserDataManager.getStorage(gameData, shop.id) > 0;
    }
}
