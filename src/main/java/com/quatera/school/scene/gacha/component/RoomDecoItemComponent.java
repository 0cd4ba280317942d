/*
 * Restricts a decoration item card to items of the ROOM_DECO gacha type, shows its event bonus
 * balloon when the ranking event marks the item's id as a bonus room decoration, shrinks the item
 * image to fit the display area, and names the frame region drawn behind it.
 */
package com.quatera.school.scene.gacha.component;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.gacha.model.ItemModel;

public class RoomDecoItemComponent extends DecoItemComponent {
    public RoomDecoItemComponent(ItemModel itemModel, RootStage rootStage) {
        super(itemModel, rootStage);
        // The type check runs after the superclass constructor has already finished, so a
        // mismatched model fails only after base setup.
        if (itemModel.type != GachaType.ROOM_DECO) {
            throw new IllegalArgumentException(getClass().getName() + "can not be constracted from an itemModel whose type is not " + GachaType.ROOM_DECO.name());
        }
    }

    @Override
    protected boolean shouldShowEventBonusBallooon() {
        return RankingEventManager.isBonusRoomDeco(gameData, itemModel.id);
    }

    @Override
    protected void setupItemScaleAndSize(Actor scale, float displaySizeLimitWidth, float displaySizeLimitHeight) {
        final float currentScale = image.getScaleX();
        final float scaleForLimitWidth = (displaySizeLimitWidth - 10) / image.getWidth();
        final float scaleForLimitHeight = displaySizeLimitHeight / image.getHeight();
        // The smallest of the width fit (keeping a 10-unit margin), the height fit and the current
        // scale wins, so an image is only ever shrunk. Example: a 200×100 image at scale 1 with
        // limits 150×120 gets min(140/200, 120/100, 1) = 0.7.
        final float newScale = Math.min(Math.min(scaleForLimitWidth, scaleForLimitHeight), currentScale);
        image.setScale(newScale);
    }

    @Override
    protected String getItemFrameRegionName() {
        return "submap_shop_sheet";
    }
}
