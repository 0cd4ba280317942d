/*
 * Draws a panel whose one horizontal edge is a row of repeated wavy tiles, with a solid fill
 * covering the rest of the height. The constructor cuts a 6-pixel-high strip from an atlas region
 * and scales it by 0.7, and setSize gives the fill whatever height the strip leaves. On each draw,
 * the vertical flip of the strip decides whether it sits above or below the fill. The strip is
 * then tiled across the width, and the last partial tile uses a cropped sprite that is built once
 * and cached in edgeSprite.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.framework.RootStage;

public class WavyBorderObject extends Actor {
    private static final float SPRITE_SCALE = 0.7f;

    private static final int EDGE_HIGHT = 6;

    private final TextureRegion region;
    private final FillRectObject fill = new FillRectObject(1, 1, 1, 1);
    private final Sprite sprite;
    private Sprite edgeSprite;


    public WavyBorderObject(RootStage rootStage, float width, float height) {
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion atlasRegion = common.findRegion("common_window_tile");
        // The first cell of this split covers the full region width and the first EDGE_HIGHT rows,
        // so only that strip is tiled.
        region = atlasRegion.split(atlasRegion.getRegionWidth(), EDGE_HIGHT)[0][0];
        this.sprite = new Sprite(region);
        // For example, a 100x6 texel strip is drawn 70 wide and 4.2 high.
        this.sprite.setSize(sprite.getRegionWidth() * SPRITE_SCALE, sprite.getRegionHeight() * SPRITE_SCALE);
        setSize(width, height);
    }

    @Override
    public final void setSize(float width, float height) {
        super.setSize(width, height);
        // The fill takes the height left after the scaled strip, e.g. 50 - 4.2 = 45.8. The sprite
        // must already exist when the constructor calls this, and being final keeps that call on
        // this version.
        fill.setSize(width, height - sprite.getHeight());
    }

    /**
     * Only the y flag changes layout in draw; the cached edge sprite copies the flip flags only
     * when it is first built.
     */
    public void setFlip(boolean x, boolean y) {
        sprite.setFlip(x, y);
    }

    @Override
    public void draw(Batch batch, float alphaParent) {
        final float stageWidth = getWidth();
        final float leftX = getX();
        final float rightX = leftX + stageWidth;

        {
            Color color = getColor();
            sprite.setColor(color);
            final float spriteWidth = sprite.getWidth();
            final float positionY;
            if (sprite.isFlipY()) {
                // wavy edge at the bottom, fill above it
                positionY = getY();
                fill.setPosition(leftX, getY() + sprite.getHeight());
            } else {
                // fill at the bottom, wavy edge on top of it
                positionY = getY() + fill.getHeight();
                fill.setPosition(leftX, getY());
            }
            // Tiles start one unit left of the actor and stop once a tile would start past the
            // right edge. With width 100 and tile width 70, the first tile starts at -1, the
            // second at 69 is cut to 31, and 139 ends the loop.
            for (int i = 0; (leftX + spriteWidth * i - 1) <= rightX; i++) {
                float nextX = leftX + spriteWidth * i - 1;
                if (nextX + spriteWidth > rightX) {
                    // After its first call getEdgeSprite returns the cached sprite unchanged, so
                    // later calls pass width, position and tint that are not applied.
                    Sprite sprite = getEdgeSprite(rightX - nextX, nextX, positionY);
                    sprite.draw(batch, alphaParent);
                } else {
                    sprite.setPosition(nextX, positionY);
                    sprite.draw(batch, alphaParent);
                }
            }
            // The fill is drawn after the strip, so it lies over any overlap.
            fill.setColor(color);
            fill.draw(batch, alphaParent);
        }
    }

    private Sprite getEdgeSprite(float width, float x, float y) {
        if (edgeSprite != null) return edgeSprite;
        // Converts the drawn width back to texels and rounds up, e.g. 31 / 0.7 = 44.3, giving 45
        // texels, which draw 31.5 wide.
        int xCount = (int) Math.ceil(width / SPRITE_SCALE);
        // Splitting at xCount texels and taking cell [0][0] keeps the leftmost part of the strip.
        TextureRegion[][] regions = region.split(xCount, region.getRegionHeight());
        edgeSprite = new Sprite(regions[0][0]);
        edgeSprite.setSize(edgeSprite.getRegionWidth() * SPRITE_SCALE, edgeSprite.getRegionHeight() * SPRITE_SCALE);
        edgeSprite.setPosition(x, y);
        edgeSprite.setColor(sprite.getColor());
        edgeSprite.setFlip(sprite.isFlipX(), sprite.isFlipY());
        return edgeSprite;
    }
}
