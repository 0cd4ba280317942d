/*
 * Adapts one RoomShop entry to the collection's deco item model. The name, image, star, purchase
 * state and rarity are read from the RoomShop and from CollectionManager. The constructor computes
 * a display status from the purchase and lock state: visible, grayed out or silhouette. The lock
 * check tries several unlock sources in a fixed order, and compareTo sorts models by the shop's
 * orders value.
 */
package com.quatera.school.scene.collection.component.room;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.RoomDefault;
import com.quatera.school.entity.staticdata.RoomDefaultHolder;
import com.quatera.school.entity.staticdata.RoomList;
import com.quatera.school.entity.staticdata.RoomListHolder;
import com.quatera.school.entity.staticdata.RoomQuest;
import com.quatera.school.entity.staticdata.RoomQuestHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.collection.component.AbstractDecoItemModel;
import com.quatera.school.scene.collection.layout.CollectionTab;
import com.quatera.school.scene.collection.layout.Star;
import com.quatera.school.scene.shop.model.RoomShopTabModel;

import java.util.Comparator;

public class RoomDecoItemModel extends AbstractDecoItemModel implements Comparable<RoomDecoItemModel> {

    public final RoomShop roomShop;

    public RoomDecoItemModel(GameData gameData, RoomShop roomShop, boolean isLimitedDeco) {
        // roomShop is assigned before setStatus runs because setStatus reads it.
        super(gameData, isLimitedDeco);

        // model
        {
            this.roomShop = roomShop;
        }

        // view
        setStatus(gameData);
    }

    @Override
    public String getName(Lang lang) {
        return roomShop.getName(lang);
    }

    @Override
    public Actor getDecoImage(RootStage rootStage) {
        return HomeDecoImage.createHomeDecoImage(rootStage.assetManager, roomShop.id);
    }

    @Override
    public Star getStar(RootStage rootStage) {
        // Limited items show the LIMITED_DECO tab's star; all others show the HOME tab's star.
        if (this.isLimitedDeco) {
            return CollectionTab.Type.LIMITED_DECO.getStar(rootStage, true);
        }
        return CollectionTab.Type.HOME.getStar(rootStage, true);
    }

    @Override
    public boolean isDecoPurchased() {
        // Limited and regular decos use different purchase checks.
        return this.isLimitedDeco ?
                CollectionManager.isLimitedRoomDecoPurchased(gameData, roomShop) :
                CollectionManager.isRoomDecoPurchased(gameData, roomShop);
    }

    @Override
    protected void setStatus(GameData gameData) {
        // status
        {
            // Limited items are always VISIBLE. Otherwise, an unpurchased locked item is a
            // silhouette, an unpurchased unlocked item is grayed out, and a purchased item is
            // visible without a lock check.
            if (this.isLimitedDeco) {
                status = Status.VISIBLE;
            } else if (!CollectionManager.isRoomDecoPurchased(gameData, roomShop) && isLocked(gameData)) {
                status = Status.SILHOUETTE;
            } else if (!CollectionManager.isRoomDecoPurchased(gameData, roomShop)) {
                status = Status.GRAY_OUT;
            } else {
                status = Status.VISIBLE;
            }
        }
    }

    /**
     * 未解放/解放
     */
    @Override
    protected boolean isLocked(GameData gameData) {
        // 1.room_default
        {
            // The first source with data for this shop decides, and later sources are not
            // consulted. The order is room defaults, then room quests, then the party flag, then
            // the player level. For the level check, lv 9 against unlocked_lv 10 is locked and lv
            // 10 is unlocked.
            final Array<RoomDefault> roomDefaultArray = RoomDefaultHolder.INSTANCE.findByRoomShopId(roomShop.id);
            if (roomDefaultArray.size > 0) {
                boolean b = false;
                for (RoomDefault roomDefault : roomDefaultArray) {
                    final RoomList list = RoomListHolder.INSTANCE.findById(roomDefault.room_list_id);
                    final CollectionManager.CharaStatus charaStatus =
                            CollectionManager.getCharaStatus(gameData, list.required_character_id);
                    // Any character status whose threshold is at least GOOD_FRIEND's unlocks the
                    // item.
                    if (CollectionManager.CharaStatus.GOOD_FRIEND.threshold <= charaStatus.threshold) {
                        // 一つでも親愛度カンストのルームが発生したら解放
                        b = true;
                        break;
                    }
                }
                // The item is locked only if no linked room's character reached that threshold.
                return !b;
            }
        }

        // 2.room_quest_id
        {
            final Array<RoomQuest> roomQuestArray = RoomQuestHolder.INSTANCE.findByRoomShopId(roomShop.id);
            if (roomQuestArray.size > 0) {
                // Quests are sorted by ascending orders, and only the lowest one decides the lock.
                roomQuestArray.sort(new Comparator<RoomQuest>() {
                    @Override
                    public int compare(RoomQuest o1, RoomQuest o2) {
                        return (o1.orders < o2.orders) ? -1 : (o1.orders == o2.orders) ? 0 : 1;
                    }
                });

                final RoomQuest roomQuest = roomQuestArray.first();
                return !RoomShopTabModel.isRoomQuestUnlocked(gameData, roomQuest);
            }
        }

        // 3.パーティイベント解放
        if (roomShop.party_sp_reward_flag == 1) {
            // Items with party flag 1 are unlocked only once the party data lists this shop id.
            return !gameData.userData.party_data.unlocked_room_deco.contains(roomShop.id);
        }

        // 4.unlocked_lv
        return gameData.coreData.lv < roomShop.unlocked_lv;
    }

    @Override
    public boolean isRare() {
        // Rarity 1 is rare and rarity 2 is super rare; any other value is neither.
        return this.roomShop.rarity == 1;
    }

    @Override
    public boolean isSuperRare() {
        return this.roomShop.rarity == 2;
    }

    /**
     * 並び順 (orders)
     */
    @Override
    public int compareTo(RoomDecoItemModel o) {
        // Lower orders values come first.
        return this.roomShop.orders - o.roomShop.orders;
    }
}
