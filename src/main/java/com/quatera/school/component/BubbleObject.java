/*
 * Builds a speech-bubble group from a nine-patch box and a pointer image. Each has a black copy at
 * 35% of its alpha, drawn beneath it as a shadow offset by (5, -5). sizeChanged stretches both
 * boxes to the group size, places the pointer along the bottom edge by the position value and
 * flips the pointer region to face the right way. It then realigns the shadows.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.framework.RootStage;

public class BubbleObject extends Group {
    public RootStage rootStage;
    Image point;
    Image bg;
    /**
     * The pointer and its shadow share this one region, so flipping it mirrors both.
     */
    TextureRegion info2;

    float position;

    private float sOffsetX = 0f;
    private float sOffsetY = 0f;
    private Image sBg;
    private Image sPoint;

    public BubbleObject(RootStage rootStage) {
        this.rootStage = rootStage;

        final TextureAtlas product_1 = rootStage.assetManager.get("image/product_1.txt", TextureAtlas.class);

        final TextureAtlas.AtlasRegion backgroundRegion = product_1.findRegion("product_window_infomation1");
        info2 = product_1.createSprite("product_window_infomation2");

        final NinePatch bgPatch = new NinePatch(backgroundRegion, 59, 52, 40, 40);
        sBg = new Image(bgPatch);
        sPoint = new Image(info2);

        bg = new Image(bgPatch);
        point = new Image(info2);

        sBg.setColor(new Color(0f, 0f, 0f, bg.getColor().a * 0.35f));
        sPoint.setColor(new Color(0f, 0f, 0f, point.getColor().a * 0.35f));

        sOffsetX = 5;
        sOffsetY = -5;
        this.setShadowOffset(5, -5);

        point.setScale(1.1f);
        sPoint.setScale(1.1f);

        // The shadows are added first so they draw behind the box and the pointer.
        addActor(sBg);
        addActor(sPoint);
        addActor(bg);
        addActor(point);

        setSize(400, 150);
        sizeChanged();
    }

    @Override
    protected void sizeChanged() {
        bg.setSize(getWidth(), getHeight());
        sBg.setSize(getWidth(), getHeight());

        // Example: width 400 and position 0 give 195, with the pointer's top-right corner at (195,
        // 0), so it hangs below the box. Position -50 gives 145, with the top-left corner there
        // and the region flipped.
        float pointX = (getWidth() / 2f - 5f) + position;
        if (position >= 0) {
            if (info2.isFlipX()) info2.flip(true, false);
            point.setPosition(pointX, 0, Align.topRight);
        } else {
            if (!info2.isFlipX()) info2.flip(true, false);
            point.setPosition(pointX, 0, Align.topLeft);
        }
        // The shadows follow the moved pointer, so this call must come after the positioning.
        this.setShadowOffset(sOffsetX, sOffsetY);
    }

    public void setPointerPosition(float v) {
        position = v;
        sizeChanged();
    }

    public void removePointer() {
        removeActor(point);
        removeActor(sPoint);
    }

    public float getPosition() {
        return position;
    }

    @Override
    public void setColor(Color color) {
        // Only the front images are tinted; the shadows keep their black color.
        super.setColor(color);
        bg.setColor(color);
        point.setColor(color);
    }

    public void setShadowOffset(float sOffsetX, float sOffsetY) {
        this.sOffsetX = sOffsetX;
        this.sOffsetY = sOffsetY;
        sBg.setPosition(bg.getX() + sOffsetX, bg.getY() + sOffsetY);
        sPoint.setPosition(point.getX() + sOffsetX, point.getY() + sOffsetY);
    }
}
