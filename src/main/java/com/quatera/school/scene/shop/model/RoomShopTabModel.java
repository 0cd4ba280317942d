/*
 * Builds a home shop tab's items and newCount lists for one room, following the same three loaders
 * and pass order as the farm tab, but over RoomShop rows and with no tutorial branch.
 * createShopItemModel skips ids already listed and gives each item a hook that refreshes the shop
 * model's new count. The visibility test for always-sell decos adds two rules on top of the level
 * and purchase-limit checks. Party-reward decos must be unlocked in party data. Decos tied to room
 * quests follow the unlock state of their lowest-ordered quest, which isRoomQuestUnlocked judges
 * from tutorial completion and character status ids.
 */
package com.quatera.school.scene.shop.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.limited_deco.model.LimitedDeco;
import com.quatera.school.constant.Constants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.RoomQuest;
import com.quatera.school.entity.staticdata.RoomQuestHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.DebugLogic;
import com.quatera.school.logic.RoomQuestManager;
import com.quatera.school.scene.farm.IconLayer;

import java.util.Comparator;
import java.util.Map;

public class RoomShopTabModel extends ShopTabModel {

    /**
     * Passed to every item model and to the debug tab so quest lookups use this room.
     */
    private final int roomId;

    public RoomShopTabModel(GameData gameData, TabType type, IconLayer.Mode mode, ShopModel shopModel, int roomId) {
        super(gameData, type, mode, shopModel);
        this.roomId = roomId;
    }

    @Override
    protected void loadStorageItemModel(GameData gameData, ShopTabModel tabModel, Map<Integer, Integer> storage, Array<LimitedDeco> limitedDecos) {
        // As in the farm tab, every stored id with a positive count is listed regardless of tab.
        for (Map.Entry<Integer, Integer> decoStrigeEntry : storage.entrySet()) {
            int id = decoStrigeEntry.getKey();
            int count = decoStrigeEntry.getValue();
            if (count <= 0) {
                continue;
            }

            final RoomShop roomShop = RoomShopHolder.INSTANCE.findById(id);
            if (roomShop == null) {
                continue;
            }

            ShopItemModel itemModel = createShopItemModel(gameData, tabModel, tabModel.items, roomShop);
            if (itemModel == null) {
                continue;
            }

            for (LimitedDeco limitedDeco : limitedDecos) {
                if (limitedDeco.decoId == id) {
                    itemModel.setLimitedModel(limitedDeco);
                }
            }

            //ストレージにある
            if (itemModel.isNew() && !tabModel.newCount.contains(roomShop.id, false)) {
                tabModel.newCount.add(id);
            }

            tabModel.items.add(itemModel);
        }
    }

    @Override
    protected void loadLimitItemModel(GameData gameData, ShopTabModel tabModel, Array<LimitedDeco> limitedDecos) {
        // No tutorial branch here: only the limited list is used.
        for (LimitedDeco limitedDeco : limitedDecos) {
            final RoomShop roomShop = RoomShopHolder.INSTANCE.findById(limitedDeco.decoId);
            if (roomShop == null) {
                continue;
            }
            if (roomShop.tab_number == 0) {
                continue;
            }

            ShopItemModel itemModel = createShopItemModel(gameData, tabModel, tabModel.items, roomShop);
            if (itemModel == null) {
                continue;
            }

            //常時販売のデコでリミテッド期間外は表示しない
            if (roomShop.always_sell_flag == 1 && !isDisplayAlwaysSellDeco(gameData, roomShop)) {
                continue;
            }

            itemModel.setLimitedModel(limitedDeco);

            if (itemModel.isNew() && !tabModel.newCount.contains(roomShop.id, false)) {
                tabModel.newCount.add(roomShop.id);
            }
            tabModel.items.add(itemModel);
        }
    }

    @Override
    protected void loadItemModel(GameData gameData, ShopTabModel tabModel, Map<Integer, Integer> storage, Array<LimitedDeco> limitedDecos) {
        //常時更新のデコを追加する
        for (final RoomShop roomShop : RoomShopHolder.INSTANCE.findAll()) {
            if (tabModel.type.tabNumber != roomShop.tab_number) {
                continue;
            }

            //常時販売のデコでリミテッド期間外は表示しない
            if (!isDisplayAlwaysSellDeco(gameData, roomShop)) {
                continue;
            }

            ShopItemModel itemModel = createShopItemModel(gameData, tabModel, tabModel.items, roomShop);
            if (itemModel == null) {
                continue;
            }
            tabModel.items.add(itemModel);

            if (itemModel.isNew() && !tabModel.newCount.contains(roomShop.id, false)) {
                tabModel.newCount.add(roomShop.id);
            }
        }

        // Pass 2 attaches limited data to always-sell items already listed and creates the other
        // limited decos of this tab.
        for (LimitedDeco limitedDeco : limitedDecos) {
            final RoomShop roomShop = RoomShopHolder.INSTANCE.findById(limitedDeco.decoId);
            if (roomShop == null) {
                continue;
            }

            if (tabModel.type.tabNumber != roomShop.tab_number) {
                continue;
            }

            if (roomShop.always_sell_flag == 1) {
                for (ShopItemModel shopItemModel : tabModel.items) {
                    if (shopItemModel.id == limitedDeco.decoId) {
                        shopItemModel.setLimitedModel(limitedDeco);
                    }
                }
            } else {
                ShopItemModel itemModel = createShopItemModel(gameData, tabModel, tabModel.items, roomShop);
                if (itemModel == null) {
                    continue;
                }
                itemModel.setLimitedModel(limitedDeco);
                tabModel.items.add(itemModel);
            }
        }

        // Pass 3 adds stored decos of this tab that are not always-sell, skipping ids already
        // listed.
        for (Map.Entry<Integer, Integer> decoStrigeEntry : storage.entrySet()) {
            int id = decoStrigeEntry.getKey();
            int count = decoStrigeEntry.getValue();
            if (count <= 0) {
                continue;
            }

            final RoomShop roomShop = RoomShopHolder.INSTANCE.findById(id);
            if (roomShop == null) {
                continue;
            }

            if (tabModel.type.tabNumber != roomShop.tab_number) {
                continue;
            }

            if (roomShop.always_sell_flag == 1) { // 無限在庫アイテムはストレージに表示しない。
                continue;
            }

            ShopItemModel itemModel = createShopItemModel(gameData, tabModel, tabModel.items, roomShop);
            if (itemModel == null) {
                continue;
            }

            tabModel.items.add(itemModel);
        }
    }

    @Override
    protected void loadDebugItemModel(GameData gameData, ShopTabModel tabModel) {
        DebugLogic.setupRoomShopDebugTab(gameData, tabModel, roomId);
    }

    @Override
    protected ShopItemModel createShopItemModel(GameData gameData, ShopTabModel tabModel, Array<ShopItemModel> items, Comparable o) {
        RoomShop roomShop = (RoomShop) o;

        for (ShopItemModel shopItemModel : items) {
            if (shopItemModel.id == roomShop.id) {
                return null;
            }
        }

        // Removing the new icon also refreshes the owning shop model's new count.
        return new RoomShopItemModel(gameData, roomShop, roomId) {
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


    public static boolean checkDisplayAlwaysSellDeco(GameData gameData, Comparable c) {
        final RoomShop roomShop = (RoomShop) c;

        if (roomShop.always_sell_flag != 1) {
            return false;
        }

        //常時販売のデコで解禁LV外は表示しない
        if (roomShop.unlocked_lv > Constants.MAX_LV) {
            return false;
        }
        // At player level 5, a deco unlocking at 6 passes this check and one unlocking at 7 fails
        // it.
        if (roomShop.unlocked_lv > gameData.coreData.lv + 1) {
            return false;
        }

        if (roomShop.purchase_limit == -1) {
            //購入させない
            return false;
        }

        if (roomShop.party_sp_reward_flag == 1) {
            //パーティ報酬のデコは解放済みのものだけ表示
            return gameData.userData.party_data.unlocked_room_deco.contains(roomShop.id);
        } else {
            //RoomQuestに紐づくデコは最初のRoomQuestの解放状況で判定
            Array<RoomQuest> roomQuestList = RoomQuestHolder.INSTANCE.findByRoomShopId(roomShop.id);
            if (roomQuestList.size > 0) {
                roomQuestList.sort(new Comparator<RoomQuest>() {
                    @Override
                    public int compare(RoomQuest q1, RoomQuest q2) {
                        // Compares the orders values directly, returning -1, 0 or 1.
                        return q1.orders < q2.orders ? -1 : (q1.orders == q2.orders ? 0 : 1);
                    }
                });
                return isRoomQuestUnlocked(gameData, roomQuestList.first());
            }
            return true;
        }
    }

    /**
     * Requires the quest's tutorial check to pass and its required character to have a status id
     * of at least 2. Every quest in the same room with quest_set_id one lower must have its
     * character at status id 3 or more. For quest set 1, the quests of set 0 are checked, and if
     * there are none the loop passes.
     */
    public static boolean isRoomQuestUnlocked(final GameData gameData, final RoomQuest roomQuest) {
        if (!RoomQuestManager.completeTutorial(gameData, roomQuest)) {
            //このRoomQuestをチュートリアル期間中に表示しない
            return false;
        }
        if (CollectionManager.getCharaStatusId(gameData, roomQuest.required_character_id) < 2) {
            //キャラのステータスが足りない
            return false;
        }

        //一つ上のRoomQuestの解放状況をチェック
        for (RoomQuest previousQuest : RoomQuestHolder.INSTANCE.findByRoomIdAndQuestSetId(
                roomQuest.room_id, roomQuest.quest_set_id - 1)) {
            if (CollectionManager.getCharaStatusId(gameData, previousQuest.required_character_id) < 3) {
                return false;
            }
        }
        return true;
    }
}
