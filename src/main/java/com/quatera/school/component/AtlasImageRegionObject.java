/*
 * Crops an atlas image to a fraction of its width and height. The region's starting size and top
 * texture coordinate are stored once, so each resize is computed from the original and not from
 * the previous crop.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class AtlasImageRegionObject extends AtlasImage {
    private final float baseW;
    private final float baseH;
    private final float baseV;

    public AtlasImageRegionObject(TextureAtlas.AtlasRegion region) {
        super(region);
        this.baseW = region.getRegionWidth();
        this.baseH = region.getRegionHeight();
        this.baseV = sprite.getV();
    }

    public void setTextureRegionSize(float wPer, float hPer) {
        final TextureAtlas.AtlasRegion region = this.sprite.getAtlasRegion();
        // Moving the top coordinate down trims rows from the top, so the bottom part stays. For
        // example, with height 100, hPer 0.5 and texture height 1024, v grows by 50/1024.
        final float v = baseV + (baseH * (1 - hPer) / region.getTexture().getHeight());
        this.sprite.setV(v);
        // Shrinking only the region width trims columns from the right edge.
        this.sprite.setRegionWidth((int) (baseW * wPer));
        // The drawn size matches the cropped region, so the visible part is not stretched.
        this.sprite.setSize(baseW * wPer, baseH * hPer);
    }
}
