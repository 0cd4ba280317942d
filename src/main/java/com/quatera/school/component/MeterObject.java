/*
 * Draws a horizontal meter by showing a left portion of an atlas region, starting full at 100
 * percent. It works on a copy of the region so the original width stays available for every
 * recalculation.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;

public class MeterObject extends Group {
    AtlasImage image;
    private float percent = 100;
    private final TextureAtlas.AtlasRegion base;
    private TextureAtlas.AtlasRegion current;

    public MeterObject(TextureAtlas.AtlasRegion base) {
        this.base = base;
        this.current = new TextureAtlas.AtlasRegion(base);
        setSize(current.originalWidth, current.originalHeight);

        image = new AtlasImage(current);
        addActor(image);
    }

    public void setPercent(float percent) {
        this.percent = MathUtils.clamp(percent, 0, 100);
        // Width is truncated toward zero after clamping; for example, 37.5 percent of a 200-pixel
        // region gives 75.
        final int width = (int) (this.percent * base.getRegionWidth() / 100);
        current.setRegionWidth(width);
        image.updateAtlasRegion(current);
    }

    public float getPercent() {
        return percent;
    }
}
