/*
 * Wraps one home-mode RoomShop row as a shop item tied to one room. The constructor passes the
 * row's fields and its current home storage count to the base model. Room-quest queries scan that
 * room's enabled current quests for one whose id_specified matches this deco. The first such quest
 * gives its required character id, or -1 when none matches. Sold-out adds all owned copies plus
 * one per default placement in a room the player lacks. Wall and floor patterns are capped by the
 * count of rooms with a known character instead of purchase_limit. Popup text is always empty.
 */
package com.quatera.school.scene.shop.model;

import com.quatera.school.constant.Lang;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.RoomDefault;
import com.quatera.school.entity.staticdata.RoomDefaultHolder;
import com.quatera.school.entity.staticdata.RoomList;
import com.quatera.school.entity.staticdata.RoomListHolder;
import com.quatera.school.entity.staticdata.RoomQuest;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.logic.HomeDataManager;
import com.quatera.school.logic.RoomQuestManager;
import com.quatera.school.scene.farm.IconLayer;

public class RoomShopItemModel extends ShopItemModel {
    public final RoomShop roomShop;

    /**
     * Used only to look up this room's current quests.
     */
    public final int roomId;

    public RoomShopItemModel(final GameData gameData, final RoomShop roomShop, final boolean newIcon, final int roomId) {
        super(IconLayer.Mode.HOME, gameData, newIcon, roomShop.id, roomShop.tab_number, roomShop.price,
                HomeDataManager.HomeDecoStrage.getStorageCount(gameData, roomShop.id), roomShop.unlocked_lv, roomShop.orders);
        this.roomShop = roomShop;
        this.status = getStatus(roomShop.currency_type, roomShop.always_sell_flag);

        this.roomId = roomId;
    }

    RoomShopItemModel(final GameData gameData, final RoomShop roomShop, final int roomId) {
        this(gameData, roomShop, false, roomId);
    }

    @Override
    public String getName(Lang lang) {
        return roomShop.getName(lang);
    }

    @Override
    public String getPopupText(Lang lang) {
        return "";
    }

    @Override
    public boolean isNew() {
        // New state comes from the home data's new_home_deco list, not the farm's new_decos list.
        return gameData.homeData.new_home_deco.contains(roomShop.id);
    }

    @Override
    public boolean isSale() {
        return isSale(roomShop.price);
    }

    @Override
    public boolean isLimitedDeco() {
        return isLimitedDeco(roomShop.always_sell_flag);
    }

    @Override
    public boolean isFunctional() {
        return isFunctional(roomShop.effect);
    }

    @Override
    public boolean isRoomQuest() {
        // The quest list is rebuilt from game data on each call, so the answer follows quest
        // progress.
        for (RoomQuest quest : RoomQuestManager.enableCurrentRoomQuest(gameData, roomId)) {
            if (quest.id_specified == roomShop.id) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getRoomQuestCharaId() {
        for (RoomQuest quest : RoomQuestManager.enableCurrentRoomQuest(gameData, roomId)) {
            if (quest.id_specified == roomShop.id) {
                return quest.required_character_id;
            }
        }

        return -1;
    }

    @Override
    protected boolean isSoldOut() {
        int curretCount = HomeDataManager.HomeDecoStrage.getAllCount(gameData, roomShop.id);
        int purchare_limit = roomShop.purchase_limit;
        // The tab number is mapped to a home tab type to tell pattern items from other decos.
        if (ShopTabModel.TabType.findByTabNumber(IconLayer.Mode.HOME, roomShop.tab_number) == ShopTabModel.TabType.wallpattern ||
                ShopTabModel.TabType.findByTabNumber(IconLayer.Mode.HOME, roomShop.tab_number) == ShopTabModel.TabType.floorpattern) {
            // 壁紙・床はキャラのいる部屋の数だけ購入できる
            int count = 0;
            // Counts RoomList rows whose required character id is found in CharaHolder; with 4
            // rooms of which 3 have a found character, the cap is 3.
            for (final RoomList roomList : RoomListHolder.INSTANCE.findAll()) {
                if (CharaHolder.INSTANCE.findById(roomList.required_character_id) != null) {
                    count += 1;
                }
            }

            // This replaces purchase_limit, so a pattern with purchase_limit 0 is still capped
            // rather than unlimited.
            purchare_limit = count;
        } else if (roomShop.purchase_limit == 0) {
            //回数制限なし
            return false;
        }

        // Each default placement of this deco in a room not yet in homeData.rooms counts as owned.
        for (final RoomDefault roomDefault : RoomDefaultHolder.INSTANCE.findByRoomShopId(roomShop.id)) {
            if (!gameData.homeData.rooms.containsKey(roomDefault.room_list_id)) {
                curretCount += 1;
            }
        }

        // With a cap of 2, one owned copy and one default placement in a missing room, 2 >= 2
        // reports sold out.
        return curretCount >= purchare_limit;
    }

    @Override
    protected boolean isStorage() {
        return HomeDataManager.HomeDecoStrage.getStorageCount(gameData, roomShop.id) > 0;
    }
}
