/*
 * Draws a texture-atlas region through an AtlasSprite while applying the region's trim offsets
 * itself. The constructor records the offsets and the packed and original sizes, then builds the
 * sprite from a copy of the region with its offsets zeroed. Each draw call syncs the flip flags,
 * color, scale and position from the actor onto the sprite. setTextureRegionSize crops the visible
 * texels in proportion to the packed size and resizes the sprite to match.
 */
package com.quatera.school.scene.warehouse.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class SpriteRegionObject extends Actor {
    public TextureAtlas.AtlasSprite sprite;
    private final float offsetX;
    private final float offsetY;
    /**
     * Packed sizes of the source region, used as the 1.0 base for setTextureRegionSize.
     */
    int basePackW;
    int basePackH;
    float baseW;
    float baseH;
    protected boolean currentFlip;
    protected boolean flip;
    protected boolean vflip;

    public SpriteRegionObject(TextureAtlas.AtlasRegion region){
        this.offsetX = region.offsetX;
        this.offsetY = region.offsetY;
        setSize(region.originalWidth, region.originalHeight);
        setTouchable(Touchable.disabled);
        this.basePackW = region.packedWidth;
        this.basePackH = region.packedHeight;
        this.baseW = getWidth();
        this.baseH = getHeight();
        // The copy has zeroed offsets so that AtlasSprite's own positioning adds no trim offset.
        // draw then adds the offset itself, scaled by the actor's scale.
        TextureAtlas.AtlasRegion region2 = new TextureAtlas.AtlasRegion(region);
        region2.offsetX = 0;
        region2.offsetY = 0;
        this.sprite = new TextureAtlas.AtlasSprite(region2);
    }

    public void setVFlip(boolean vflip) {
        this.vflip = vflip;
    }

    public boolean isVFlip() {
        return this.vflip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isFlip() {
        return this.flip;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Sprite.flip toggles the current state, so each axis is flipped only when the sprite's
        // state differs from the requested flag; flipping every frame would make it alternate.
        if(this.flip) {
            if(!this.sprite.isFlipX()) {
                this.sprite.flip(true, false);
            }
        } else if(this.sprite.isFlipX()) {
            this.sprite.flip(true, false);
        }

        if(this.vflip) {
            if(!this.sprite.isFlipY()) {
                this.sprite.flip(false, true);
            }
        } else if(this.sprite.isFlipY()) {
            this.sprite.flip(false, true);
        }

        float x = this.getX();
        float y = this.getY();
        this.sprite.setColor(this.getColor());
        this.sprite.setScale(this.getScaleX(), this.getScaleY());
        // With the origin at the bottom-left corner, scaling grows from the actor's position,
        // which matches the scaled offset added below.
        this.sprite.setOrigin(0.0F, 0.0F);
        this.sprite.setPosition(x + this.offsetX * this.getScaleX(), y + this.offsetY * this.getScaleY());
        this.sprite.draw(batch, parentAlpha);
    }

    /**
     * The texels shown and the drawn size both scale from the base sizes. For example, a packed
     * width of 100 at scaleX 0.5 shows 50 texels, because the int cast truncates any fraction.
     */
    public void setTextureRegionSize(float scaleX, float scaleY) {
        float w = this.basePackW * scaleX;
        float h = this.basePackH * scaleY;
        this.sprite.setRegionWidth((int)w);
        this.sprite.setRegionHeight((int)h);
        this.sprite.setSize(this.baseW * scaleX, this.baseH * scaleY);
    }


}
