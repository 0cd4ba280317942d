/*
 * Decoration used only for looks in the farm view: it places its image at the tile's farm
 * coordinates with an optional grid offset and plays a short bounce when touched.
 */
package com.quatera.school.scene.social.view;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.DecoImage;
import com.quatera.school.entity.TileData;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.farmlayer.deco.DecoObject;

/**
 * deco object
 * 見た目用
 */
public class ViewStaticDecoObject extends DecoObject {
    public ViewStaticDecoObject(RootStage rootStage, ViewFarmLayer viewFarmLayer, TileData td, DecoImage image) {
        super(rootStage, null, td, image);
        // With transform off, the group's own scale and rotation are not applied to its children.
        setTransform(false);
        // baseScale keeps the image's starting scale so the touch animation returns to it exactly.
        baseScale = image.getScaleX();
    }

    @Override
    public void setTilePosition(final int x, final int y) {
        PositionUtil.getFarmPosition(xy, x, y);
        setPosition(xy[0], xy[1], Align.bottom);

        float grid_offset = 0;
        if (shop.grid_position == 1) {
            // With grid_position 1 the image drops by half its height beyond shop.size*60*0.7:
            // size 2 gives 84, so a 120-high image moves down 18.
            grid_offset = -((decoImage.getHeight() - (shop.size * 60 * 0.7f)) / 2f);
        }

        decoImage.setPosition(xy[0], xy[1] + grid_offset, Align.bottom);
    }

    @Override
    public void startTouchAnime() {
        // A bottom origin makes the 1.1x pulse grow upward from the base; two 0.1 s circle-eased
        // steps take 0.2 s in all.
        decoImage.setOrigin(Align.bottom);
        decoImage.addAction(
                Actions.sequence(
                        Actions.scaleTo(baseScale * 1.1f, baseScale * 1.1f, 0.1f, Interpolation.circle),
                        Actions.scaleTo(baseScale, baseScale, 0.1f, Interpolation.circle)
                )
        );
    }
}
