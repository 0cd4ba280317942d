/*
 * Represents one decoration unlocked at a level, either a farm shop entry or a home room-shop
 * entry, as chosen by mode. getAvailableDecos filters both shop tables for a level into these
 * objects. Each object then supplies the long-tap text and builds its display image from whichever
 * entry its mode selects.
 */
package com.quatera.school.scene.levelup.model;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.RoomQuest;
import com.quatera.school.entity.staticdata.RoomQuestHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.levelup.layout.DecoImageWrapper;
import com.quatera.school.scene.shop.model.RoomShopTabModel;
import com.quatera.school.scene.shop.model.ShopTabModel;

import java.util.Comparator;

public class UnlockedDeco implements LongTappable {
    public final IconLayer.Mode mode;

    private Shop shop;
    private RoomShop roomShop;

    /**
     * The target is cast according to mode, so FARM needs a Shop and HOME a RoomShop; any other
     * mode leaves both entries null.
     */
    private UnlockedDeco(IconLayer.Mode mode, Comparable target) {
        this.mode = mode;
        if (mode == IconLayer.Mode.FARM) {
            shop = (Shop) target;
        } else if (mode == IconLayer.Mode.HOME) {
            roomShop = (RoomShop) target;
        }
    }

    @Override
    public String getName(Lang lang) {
        if (mode == IconLayer.Mode.FARM) {
            return shop.getName(lang);
        } else if (mode == IconLayer.Mode.HOME) {
            return roomShop.getName(lang);
        }
        // Reached only for modes other than FARM and HOME, where no entry was stored.
        return "";
    }

    @Override
    public String getDetail(Lang lang) {
        if (mode == IconLayer.Mode.FARM) {
            return shop.getUnlockText(lang);
        } else if (mode == IconLayer.Mode.HOME) {
            return roomShop.getUnlockText(lang);
        }
        return "";
    }

    public DecoImageWrapper.Parent createImageWith(RootStage rootStage) {
        Actor actor = null;
        if (mode == IconLayer.Mode.FARM) {
            actor = DecoImage.create(rootStage.assetManager, shop.id);
            // Dividing by the scale makes size times scale equal the original size: a width of 50
            // at scale 0.5 becomes 100 and still draws as 50.
            actor.setSize(actor.getWidth() / actor.getScaleX(), actor.getHeight() / actor.getScaleY());
        } else if (mode == IconLayer.Mode.HOME) {
            actor = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, roomShop.id);
        }
        return DecoImageWrapper.wrap(actor);
    }

    public static Array<UnlockedDeco> getAvailableDecos(final RootStage rootStage, int levelId) {
        Array<Shop> shopItems = ShopHolder.INSTANCE.findByUnlockLevel(levelId);
        Array<RoomShop> roomShopItems = RoomShopHolder.INSTANCE.findByUnlockLevel(levelId);

        // The capacity covers every candidate before filtering, so the array need not grow.
        Array<UnlockedDeco> ret = Array.of(true, shopItems.size + roomShopItems.size, UnlockedDeco.class);
        for (Shop shopItem : shopItems) {
            // Farm entries are skipped when their tab number has no FARM tab or when their effect
            // is 10, 11 or 12.
            if (ShopTabModel.TabType.findByTabNumber(IconLayer.Mode.FARM, shopItem.tab_number) == null) continue;
            if (shopItem.effect == 10 || shopItem.effect == 11 || shopItem.effect == 12) continue;
            ret.add(new UnlockedDeco(IconLayer.Mode.FARM, shopItem));
        }
        for (RoomShop roomShop : roomShopItems) {
            // Room-shop entries are kept only when always_sell_flag equals 1 and a matching HOME
            // tab exists.
            if (roomShop.always_sell_flag != 1) continue;
            if (ShopTabModel.TabType.findByTabNumber(IconLayer.Mode.HOME, roomShop.tab_number) == null) continue;
            Array<RoomQuest> quests = RoomQuestHolder.INSTANCE.findByRoomShopId(roomShop.id);
            if (quests.size > 0) {
                // Sorting is ascending by orders, so first is the quest with the lowest orders;
                // orders 3, 1, 2 yield the quest with 1.
                quests.sort(new Comparator<RoomQuest>() {
                    @Override
                    public int compare(RoomQuest o1, RoomQuest o2) {
                        return o1.orders < o2.orders ? -1 : o1.orders == o2.orders ? 0 : 1;
                    }
                });
                // Only that earliest quest is checked against the saved game data. Entries with no
                // quests skip the check and are always listed.
                boolean canUnlocked = RoomShopTabModel.isRoomQuestUnlocked(rootStage.gameData, quests.first());
                if (!canUnlocked) continue;
            }
            ret.add(new UnlockedDeco(IconLayer.Mode.HOME, roomShop));
        }

        return ret;
    }
}
