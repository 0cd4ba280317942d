/*
 * A farm-decoration version of the decoration cell: it rejects any item whose type is not
 * FARM_DECO, uses the shop_sheet frame, asks the ranking event logic whether the item gets an
 * event bonus, and shrinks the item image to fit inside the frame.
 */
package com.quatera.school.scene.gacha.component;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.gacha.model.ItemModel;

public class FarmDecoItemComponent extends DecoItemComponent {
    public FarmDecoItemComponent(final ItemModel itemModel, final RootStage rootStage) {
        super(itemModel, rootStage);

        // The check runs after the superclass constructor but before init, so a wrong model is
        // refused before any actors are built.
        if (itemModel.type != GachaType.FARM_DECO) {
            throw new IllegalArgumentException(this.getClass().getName() + "can not be constracted from an itemModel whose type is not " + GachaType.FARM_DECO.name());
        }
    }

    @Override
    protected boolean shouldShowEventBonusBallooon() {
        return RankingEventManager.isBonusFarmDeco(gameData, itemModel.id);
    }

    @Override
    protected void setupItemScaleAndSize(final Actor image, final float targetWidth, final float targetHeight) {
        // The image's current scale is an upper limit, so this can only shrink it. Each fit
        // removes a 50 margin and multiplies by 6 / SCALE. For example, target width 240, image
        // width 95 and a factor of 1 give (240 - 50) / 95 = 2.0. The smallest of the width fit,
        // the height fit and the current scale wins.
        final float scale = this.image.getScaleX();
        final float globalScale = 6f / TextureAtlasConstants.SCALE;
        final float horizontalMargin = 50f;
        final float verticalMargin = 50f;
        final float wideScale = (targetWidth - horizontalMargin) / this.image.getWidth() * globalScale;
        final float heightScale = (targetHeight - verticalMargin) / this.image.getHeight() * globalScale;
        this.image.setScale(Math.min(Math.min(wideScale, heightScale), scale));
    }

    @Override
    protected String getItemFrameRegionName() {
        return "shop_sheet";
    }
}
