/*
 * Draws a resizable nine-slice panel from the same atlas region. init cuts 10-pixel corners, four
 * edge strips and a center piece out of it, and an inner RenderingGroup actor draws them every
 * frame. The edges are repeated at their natural length and the last repeat is cropped, while the
 * center is stretched over the whole interior. Sizes are clamped to at least 20 per side so the
 * two corners on each axis always fit. init has to run before drawing, because the pieces are
 * created there and the drawing actor is attached there.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.school.framework.RootStage;

public class WavyRectObject extends AbstractComponent {

    /**
     * Region width minus the two 10-pixel corners; top and bottom edges repeat at this step.
     */
    int stretchRegW;
    /**
     * Region height minus the two corners; left and right edges repeat at this step.
     */
    int stretchRegH;

    AtlasSprite top;
    AtlasSprite bottom;
    AtlasSprite left;
    AtlasSprite right;
    AtlasSprite center;
    AtlasSprite topLeft;
    AtlasSprite topRight;
    AtlasSprite bottomLeft;
    AtlasSprite bottomRight;
    /**
     * Created with the field, so the setSize call in the constructor can already forward to it.
     */
    RenderingGroup renderingGroup = new RenderingGroup(this);
    Color color = Color.WHITE;

    private final RootStage rootStage;

    public WavyRectObject(RootStage rootStage) {
        this.rootStage = rootStage;
        setSize(90, 90);
    }

    @Override
    public void init() {
        TextureAtlas textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasRegion src = textureAtlas.findRegion("common_window_tile");

        Texture tex = src.getTexture();
        int regX = src.getRegionX();
        int regY = src.getRegionY();
        int regW = src.getRegionWidth();
        int regH = src.getRegionHeight();
        // For a 60x60 region, both stretch lengths are 40.
        stretchRegW = regW - 20;
        stretchRegH = regH - 20;
        // Atlas region y grows downward in the texture, so the top strip starts at regY and the
        // bottom strip at regY + regH - 10.
        top = new AtlasSprite(new AtlasRegion(tex, regX + 10, regY, stretchRegW, 10));
        bottom = new AtlasSprite(new AtlasRegion(tex, regX + 10, regY + regH - 10, stretchRegW, 10));
        left = new AtlasSprite(new AtlasRegion(tex, regX, regY + 10, 10, stretchRegH));
        right = new AtlasSprite(new AtlasRegion(tex, regX + regW - 10, regY + 10, 10, stretchRegH));
        center = new AtlasSprite(new AtlasRegion(tex, regX + 10, regY + 10, stretchRegW, stretchRegH));
        topLeft = new AtlasSprite(new AtlasRegion(tex, regX, regY, 10, 10));
        topRight = new AtlasSprite(new AtlasRegion(tex, regX + regW - 10, regY, 10, 10));
        bottomLeft = new AtlasSprite(new AtlasRegion(tex, regX, regY + regH - 10, 10, 10));
        bottomRight = new AtlasSprite(new AtlasRegion(tex, regX + regW - 10, regY + regH - 10, 10, 10));

        // The pieces are drawn only through this child, which exists from construction but is
        // attached only here.
        addActor(renderingGroup);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void setSize(float width, float height) {
        // 20 is the space the two 10-pixel corners need; smaller sizes would make the edge spans
        // negative.
        if (width < 20) width = 20;
        if (height < 20) height = 20;
        super.setSize(width, height);
        renderingGroup.setSize(width, height);
    }

    @Override
    public void setWidth(float width) {
        if (width < 20) width = 20;
        super.setWidth(width);
        renderingGroup.setWidth(width);
    }

    @Override
    public void setHeight(float height) {
        if (height < 20) height = 20;
        super.setHeight(height);
        renderingGroup.setHeight(height);
    }

    /**
     * Draws the panel pieces at this actor's own bounds, which the outer setters keep equal to the
     * panel size.
     */
    class RenderingGroup extends Actor {
        private final WavyRectObject parent;

        public RenderingGroup(WavyRectObject parent) {
            this.parent = parent;
        }

        @Override
        public void draw(Batch batch, float alphaParent) {
            float width = getWidth();
            float height = getHeight();
            // These are the edge spans between the corners.
            width -= 20;
            height -= 20;

            // Reading the parent's color on every frame means tinting the outer component tints
            // every piece.
            Color color = parent.getColor();

            {//top,bottom
                // Cropping happens on these duplicates, so the stored top and bottom keep their
                // full width for the next frame.
                AtlasSprite topDuplicate = new AtlasSprite(top);
                AtlasSprite bottomDuplicate = new AtlasSprite(bottom);
                topDuplicate.setColor(color);
                bottomDuplicate.setColor(color);
                int count = 0;
                // With a span of 100 and a step of 40, tiles start at 10, 50 and 90, and the third
                // is cut to 20 wide. The loop ends once x drops to -20.
                for (float x = width; x > 0; x -= stretchRegW) {
                    if (width < stretchRegW + (float) (count * stretchRegW)) {
                        float w = width - (float) (count * stretchRegW);
                        // Cutting the region width keeps the left part of the texture, so the last
                        // tile is cropped rather than squeezed.
                        topDuplicate.setRegionWidth((int) w);
                        bottomDuplicate.setRegionWidth((int) w);
                        topDuplicate.setSize(w, topDuplicate.getHeight());
                        bottomDuplicate.setSize(w, topDuplicate.getHeight());
                    }
                    topDuplicate.setPosition(getX() + 10 + (count * stretchRegW), getY() + getHeight() - 10);
                    bottomDuplicate.setPosition(getX() + 10 + (count * stretchRegW), getY());
                    topDuplicate.draw(batch, alphaParent);
                    bottomDuplicate.draw(batch, alphaParent);
                    count++;
                }
            }
            {//left,right
                AtlasSprite leftDuplicate = new AtlasSprite(left);
                AtlasSprite rightDuplicate = new AtlasSprite(right);
                leftDuplicate.setColor(color);
                rightDuplicate.setColor(color);
                int count = 0;
                // Vertical tiles stack upward from the bottom corner, so the cropped one ends up
                // at the top.
                for (float y = height; y > 0; y -= stretchRegH) {
                    if (height < stretchRegH + (float) (count * stretchRegH)) {
                        float h = height - (float) (count * stretchRegH);
                        int spriteRegY = leftDuplicate.getRegionY();
                        // Moving the region start down by the missing height keeps the lower h
                        // rows of the edge texture. For example, with step 40 and h 20, the region
                        // starts 20 rows lower and is 20 high.
                        spriteRegY += (stretchRegH - h);
                        leftDuplicate.setRegion(leftDuplicate.getRegionX(), spriteRegY, leftDuplicate.getRegionWidth(), (int) h);
                        spriteRegY = rightDuplicate.getRegionY();
                        spriteRegY += (stretchRegH - h);
                        rightDuplicate.setRegion(rightDuplicate.getRegionX(), spriteRegY, rightDuplicate.getRegionWidth(), (int) h);
                        leftDuplicate.setSize(leftDuplicate.getWidth(), h);
                        rightDuplicate.setSize(rightDuplicate.getWidth(), h);
                    }
                    leftDuplicate.setPosition(getX(), getY() + 10 + (count * stretchRegH));
                    rightDuplicate.setPosition(getX() + getWidth() - 10, getY() + 10 + (count * stretchRegH));
                    leftDuplicate.draw(batch, alphaParent);
                    rightDuplicate.draw(batch, alphaParent);
                    count++;
                }
            }
            // The center is not duplicated: the stored sprite is repositioned and stretched over
            // the full interior on each draw.
            center.setColor(color);
            center.setPosition(getX() + 10, getY() + 10);
            center.setSize(getWidth() - 20, getHeight() - 20);
            center.draw(batch, alphaParent);

            // The corners are drawn last at a fixed 10x10, so they cover the edge ends.
            topLeft.setColor(color);
            topLeft.setPosition(getX(), getY() + getHeight() - 10);
            topLeft.draw(batch, alphaParent);

            topRight.setColor(color);
            topRight.setPosition(getX() + getWidth() - 10, getY() + getHeight() - 10);
            topRight.draw(batch, alphaParent);

            bottomLeft.setColor(color);
            bottomLeft.setPosition(getX(), getY());
            bottomLeft.draw(batch, alphaParent);

            bottomRight.setColor(color);
            bottomRight.setPosition(getX() + getWidth() - 10, getY());
            bottomRight.draw(batch, alphaParent);

        }
    }
}
