/*
 * Adapts a gacha room-shop record to the collection's deco item model, drawing its image with
 * HomeDecoImage instead of DecoImage. The purchase state comes from CollectionManager's room
 * check. The item is always visible and never locked, and instances sort by orders. Its rarity
 * scale is one lower than the Shop-based gacha model: 1 is rare and 2 is super rare.
 */
package com.quatera.school.scene.collection.component.gacha;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.collection.component.AbstractDecoItemModel;
import com.quatera.school.scene.collection.layout.CollectionTab;
import com.quatera.school.scene.collection.layout.Star;

public class GachaRoomDecoItemModel extends AbstractDecoItemModel implements Comparable<GachaRoomDecoItemModel> {
    public final RoomShop roomShop;

    /**
     * The argument order differs from the Shop-based model: gameData comes before the record here.
     */
    public GachaRoomDecoItemModel(GameData gameData, RoomShop roomShop, boolean isNotificated) {
        super(gameData, isNotificated);
        this.roomShop = roomShop;
        // Called once roomShop is set; the override ignores gameData and always sets VISIBLE.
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
        return CollectionTab.Type.GACHA.getStar(rootStage, true);
    }

    @Override
    public boolean isDecoPurchased() {
        return CollectionManager.isGachaRoomDecoPurchased(gameData, roomShop);
    }

    @Override
    protected void setStatus(GameData gameData) {
        this.status = AbstractDecoItemModel.Status.VISIBLE;
    }

    @Override
    protected boolean isLocked(GameData gameData) {
        return false;
    }

    @Override
    public boolean isRare() {
        // RoomShop rarity 1 is rare and 2 is super rare, unlike Shop, where the values are 2 and
        // 3.
        return roomShop.rarity == 1;
    }

    @Override
    public boolean isSuperRare() {
        return roomShop.rarity == 2;
    }

    @Override
    public int compareTo(GachaRoomDecoItemModel o) {
        // Sorts ascending by roomShop.orders; a smaller orders value is listed first.
        return this.roomShop.orders - o.roomShop.orders;
    }
}
