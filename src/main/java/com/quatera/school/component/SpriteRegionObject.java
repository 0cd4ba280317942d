/*
 * Draws one texture-atlas region as an actor sized to the region's original, unpacked size. The
 * packing offset is taken off the sprite and added back by hand, scaled, at draw time. The flip
 * flags are only stored by their setters and are applied to the sprite in draw.
 * setTextureRegionSize crops the region as a fraction of its packed size.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class SpriteRegionObject extends Actor {
    public TextureAtlas.AtlasSprite sprite;
    protected boolean flip;
    protected boolean vflip;
    protected boolean currentFlip;
    /**
     * The region's packing offsets, copied before they are zeroed on the sprite's copy.
     */
    private final float offsetX;
    private final float offsetY;

    /**
     * Packed and original sizes taken at construction; setTextureRegionSize scales from these, so
     * repeated calls do not add up.
     */
    int basePackW;
    int basePackH;
    float baseW;
    float baseH;

    public SpriteRegionObject(TextureAtlas.AtlasRegion region) {
        offsetX = region.offsetX;
        offsetY = region.offsetY;
        setSize(region.originalWidth, region.originalHeight);
        setTouchable(Touchable.disabled);
        basePackW = region.packedWidth;
        basePackH = region.packedHeight;
        baseW = getWidth();
        baseH = getHeight();

        //offsetは別途処理
        TextureAtlas.AtlasRegion tempRegion = new TextureAtlas.AtlasRegion(region);
        tempRegion.offsetX = 0;
        tempRegion.offsetY = 0;
        sprite = new TextureAtlas.AtlasSprite(tempRegion);
    }

    public void setVFlip(boolean vflip) {
        this.vflip = vflip;
    }

    public boolean isVFlip() {
        return vflip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isFlip() {
        return flip;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // sprite.flip toggles, so the current state is checked first; draw can then run every
        // frame without the image flipping back and forth.
        if (flip) {
            if (!sprite.isFlipX()) {
                sprite.flip(true, false);
            }
        } else {
            if (sprite.isFlipX()) {
                sprite.flip(true, false);
            }
        }

        if (vflip) {
            if (!sprite.isFlipY()) {
                sprite.flip(false, true);
            }
        } else {
            if (sprite.isFlipY()) {
                sprite.flip(false, true);
            }
        }

        final float x = getX();
        final float y = getY();
        sprite.setColor(getColor());
        sprite.setScale(getScaleX(), getScaleY());
        // With the origin at 0,0 the scale grows from the bottom-left, and the offset is scaled by
        // the same factors so trimmed padding stays in proportion.
        sprite.setOrigin(0, 0);
        sprite.setPosition(x + (offsetX * getScaleX()), y + (offsetY * getScaleY()));
        sprite.draw(batch, parentAlpha);
    }

    /**
     * With a packed size of 100x40 and wScale 0.5, the region width becomes 50 (truncated to int)
     * and the drawn width becomes half of baseW, showing only the left part of the image.
     */
    public void setTextureRegionSize(float wScale, float hScale) {
        float targetW = basePackW * wScale;
        float targetH = basePackH * hScale;

        sprite.setRegionWidth((int) targetW);
        sprite.setRegionHeight((int) targetH);
        sprite.setSize(baseW * wScale, baseH * hScale);
    }
}
