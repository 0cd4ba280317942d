/*
 * A farm shop item fixed to the Shop row with id 2003. It never reports a sale, and it counts as
 * limited whenever that row's always-sell flag is not 1.
 */
package com.quatera.school.scene.shop.model;

import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.ShopHolder;

public class FarmShopTutorialItemModel extends FarmShopItemModel {
    public FarmShopTutorialItemModel(final GameData gameData, final boolean newIcon) {
        super(gameData, ShopHolder.INSTANCE.findById(2003), newIcon);
    }

    FarmShopTutorialItemModel(final GameData gameData) {
        this(gameData, false);
    }

    @Override
    protected boolean isLimitedDeco(final int always_sell_flag) {
        return always_sell_flag != 1;
    }

    @Override
    public boolean isSale() {
        return false;
    }
}
