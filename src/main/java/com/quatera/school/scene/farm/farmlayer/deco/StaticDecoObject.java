package com.quatera.school.scene.farm.farmlayer.deco;

import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.DecoImage;
import com.quatera.school.entity.TileData;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.FarmLayer;

/**
 * Deco without a function: it is only placed and bounces when tapped.
 */
public class StaticDecoObject extends DecoObject {

    public StaticDecoObject(RootStage rootStage, FarmLayer farmLayer, TileData td, DecoImage image) {
        super(rootStage, farmLayer, td, image);
    }

    /**
     * Same placement as ViewStaticDecoObject: with grid_position 1 the image is lowered by half of
     * its height beyond the footprint.
     */
    @Override
    public void setTilePosition(final int x, final int y) {
        super.setTilePosition(x, y);
        if (shop.grid_position == 1) {
            final float gridOffset = -((decoImage.getHeight() - (shop.size * 60 * 0.7f)) / 2f);
            decoImage.setPosition(xy[0], xy[1] + gridOffset, Align.bottom);
        }
    }
}
