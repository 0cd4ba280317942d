/*
 * Builds a farm shop tab's items list and its newCount list of new ids from the static Shop table,
 * the limited deco list and the user's storage map. loadStorageItemModel lists stored decos from
 * any tab. loadLimitItemModel lists limited decos, or only the tutorial item during the limited
 * tutorial. loadItemModel adds visible always-sell items, then limited items, then stored items,
 * in that order. createShopItemModel returns null for an id already listed, so the earliest pass
 * to add an id wins. Every created item asks the shop model to recount new items when its new icon
 * is removed.
 */
package com.quatera.school.scene.shop.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.limited_deco.model.LimitedDeco;
import com.quatera.school.constant.Constants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.logic.DebugLogic;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.shop.ShopLogic;

import java.util.Map;

public class FarmShopTabModel extends ShopTabModel {
    public FarmShopTabModel(GameData gameData, TabType type, IconLayer.Mode mode, ShopModel shopModel) {
        super(gameData, type, mode, shopModel);
    }

    @Override
    protected void loadStorageItemModel(GameData gameData, ShopTabModel tabModel, Map<Integer, Integer> storage, Array<LimitedDeco> limitedDecos) {
        // No tab filter here: every stored id with a positive count is listed, whatever tab its
        // Shop row names.
        for (Map.Entry<Integer, Integer> decoStrigeEntry : storage.entrySet()) {
            int id = decoStrigeEntry.getKey();
            int count = decoStrigeEntry.getValue();
            if (count <= 0) {
                continue;
            }

            final Shop shop = ShopHolder.INSTANCE.findById(id);
            if (shop == null) {
                continue;
            }

            ShopItemModel itemModel = createShopItemModel(gameData, tabModel, tabModel.items, shop);
            if (itemModel == null) {
                continue;
            }

            // Attaches limited data to a stored deco that is also in the limited list; every
            // matching entry is applied in list order.
            for (LimitedDeco limitedDeco : limitedDecos) {
                if (limitedDeco.decoId == id) {
                    itemModel.setLimitedModel(limitedDeco);
                }
            }

            //ストレージにある
            if (itemModel.isNew() && !tabModel.newCount.contains(shop.id, false)) {
                tabModel.newCount.add(id);
            }
            tabModel.items.add(itemModel);
        }
    }

    @Override
    protected void loadLimitItemModel(GameData gameData, ShopTabModel tabModel, Array<LimitedDeco> limitedDecos) {
        // During the limited tutorial the limited list is ignored and the tab holds only the
        // tutorial item.
        if (ShopLogic.isLimitedTutorial(gameData)) {
            FarmShopTutorialItemModel itemModel = createShopTutorialItemModel(gameData);
            tabModel.items.add(itemModel);
        } else {
            for (LimitedDeco limitedDeco : limitedDecos) {
                final Shop shop = ShopHolder.INSTANCE.findById(limitedDeco.decoId);
                if (shop == null) {
                    continue;
                }
                // Shop rows with tab number 0 are left out of this tab.
                if (shop.tab_number == 0) {
                    continue;
                }

                // Created before the always-sell check; if that check fails, the model is dropped
                // without being added.
                ShopItemModel itemModel = createShopItemModel(gameData, tabModel, tabModel.items, shop);
                if (itemModel == null) {
                    continue;
                }

                //常時販売のデコでリミテッド期間外は表示しない
                if (shop.always_sell_flag == 1 && !isDisplayAlwaysSellDeco(gameData, shop)) {
                    continue;
                }

                itemModel.setLimitedModel(limitedDeco);

                if (itemModel.isNew() && !tabModel.newCount.contains(shop.id, false)) {
                    tabModel.newCount.add(shop.id);
                }
                tabModel.items.add(itemModel);
            }
        }
    }

    @Override
    protected void loadItemModel(GameData gameData, ShopTabModel tabModel, Map<Integer, Integer> storage, Array<LimitedDeco> limitedDecos) {
        //常時更新のデコを追加する
        for (final Shop shop : ShopHolder.INSTANCE.findAll()) {
            if (tabModel.type.tabNumber != shop.tab_number) {
                continue;
            }

            //常時販売のデコでリミテッド期間外は表示しない
            if (!isDisplayAlwaysSellDeco(gameData, shop)) {
                continue;
            }

            ShopItemModel itemModel = createShopItemModel(gameData, tabModel, tabModel.items, shop);
            if (itemModel == null) {
                continue;
            }
            tabModel.items.add(itemModel);

            // Only this pass updates newCount; items added by the limited and storage passes below
            // are not counted as new here.
            if (itemModel.isNew() && !tabModel.newCount.contains(shop.id, false)) {
                tabModel.newCount.add(shop.id);
            }
        }

        // Pass 2: an always-sell deco visible in pass 1 is already listed and only receives its
        // limited data. Other limited decos of this tab are created here.
        for (LimitedDeco limitedDeco : limitedDecos) {
            final Shop shop = ShopHolder.INSTANCE.findById(limitedDeco.decoId);
            if (shop == null) {
                continue;
            }

            if (tabModel.type.tabNumber != shop.tab_number) {
                continue;
            }

            // An always-sell deco hidden in pass 1 has no model, so nothing is attached and it
            // stays hidden.
            if (shop.always_sell_flag == 1) {
                for (ShopItemModel shopItemModel : tabModel.items) {
                    if (shopItemModel.id == limitedDeco.decoId) {
                        shopItemModel.setLimitedModel(limitedDeco);
                    }
                }
            } else {
                ShopItemModel itemModel = createShopItemModel(gameData, tabModel, tabModel.items, shop);
                if (itemModel == null) {
                    continue;
                }
                itemModel.setLimitedModel(limitedDeco);
                tabModel.items.add(itemModel);
            }
        }

        // Pass 3: stored decos of this tab; any id already added by pass 2 is dropped by the
        // duplicate check.
        for (Map.Entry<Integer, Integer> decoStrigeEntry : storage.entrySet()) {
            int id = decoStrigeEntry.getKey();
            int count = decoStrigeEntry.getValue();
            if (count <= 0) {
                continue;
            }

            final Shop shop = ShopHolder.INSTANCE.findById(id);
            if (shop == null) {
                continue;
            }

            if (tabModel.type.tabNumber != shop.tab_number) {
                continue;
            }

            if (shop.always_sell_flag == 1) { // 無限在庫アイテムはストレージに表示しない。
                continue;
            }

            ShopItemModel itemModel = createShopItemModel(gameData, tabModel, tabModel.items, shop);
            if (itemModel == null) {
                continue;
            }

            tabModel.items.add(itemModel);
        }
    }

    @Override
    protected void loadDebugItemModel(GameData gameData, ShopTabModel tabModel) {
        DebugLogic.setupShopDebugTab(gameData, tabModel);
    }

    @Override
    protected ShopItemModel createShopItemModel(GameData gameData, ShopTabModel tabModel, Array<ShopItemModel> items, Comparable o) {
        Shop shop = (Shop) o;

        for (ShopItemModel shopItemModel : items) {
            if (shopItemModel.id == shop.id) {
                return null;
            }
        }

        // The anonymous subclass makes removing the new icon also refresh the owning shop model's
        // new count.
        return new FarmShopItemModel(gameData, shop) {
            @Override
            public void onRemoveNewIcon() {
                super.onRemoveNewIcon();
                shopModel.refreshNewCount(this);
            }
        };
    }

    /**
     * Same refresh hook for the tutorial item, but without the duplicate-id check.
     */
    protected FarmShopTutorialItemModel createShopTutorialItemModel(GameData gameData) {
        return new FarmShopTutorialItemModel(gameData) {
            @Override
            public void onRemoveNewIcon() {
                super.onRemoveNewIcon();
                shopModel.refreshNewCount(this);
            }
        };
    }

    @Override
    protected boolean isDisplayAlwaysSellDeco(GameData gameData, Comparable o) {
        return checkDisplayAlwaysSellDeco(gameData, o);
    }


    /**
     * Shown only if always_sell_flag is 1, the unlock level is within MAX_LV and at most one above
     * the player's level, and purchase_limit is not -1.
     */
    public static boolean checkDisplayAlwaysSellDeco(GameData gameData, Comparable c) {
        final Shop shop = (Shop) c;

        if (shop.always_sell_flag != 1) {
            return false;
        }

        //常時販売のデコで解禁LV外は表示しない
        if (shop.unlocked_lv > Constants.MAX_LV) {
            return false;
        }
        // At player level 5, an item unlocking at 6 is shown and one unlocking at 7 is hidden.
        if (shop.unlocked_lv > gameData.coreData.lv + 1) {
            return false;
        }

        if(shop.purchase_limit == -1) {
            //購入させない
            return false;
        }

        return true;
    }
}
