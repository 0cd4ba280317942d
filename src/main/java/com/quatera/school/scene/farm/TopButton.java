package com.quatera.school.scene.farm;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

/**
 * Button drawn as a base image with an icon centred on it. The icon scale and offset and the
 * touch padding can be adjusted after the button is built.
 */
public abstract class TopButton extends AbstractButton {
    private final AtlasImage icon;
    private float iconOffsetX;
    private float iconOffsetY;

    public TopButton(RootStage rootStage, TextureAtlas.AtlasRegion base, TextureAtlas.AtlasRegion iconRegion) {
        super(rootStage, base);
        icon = new AtlasImage(iconRegion);
    }

    @Override
    public void init() {
        super.init();
        // Added after the base image and its shadow, so the icon draws on top of both.
        imageGroup.addActor(icon);
        PositionUtil.setCenter(icon, iconOffsetX, iconOffsetY);
    }

    /**
     * The icon is centred, so it scales around the centre of the base.
     */
    public void setIconScale(float scale) {
        icon.setScale(scale);
    }

    public void setIconOffset(int x, int y) {
        iconOffsetX = x;
        iconOffsetY = y;
        PositionUtil.setCenter(icon, x, y);
    }

    /**
     * Widens the touch area by x on the left and right and by y at the top and bottom.
     */
    public void setHitPadding(float x, float y) {
        setTouchSize(getWidth() + x * 2, getHeight() + y * 2);
    }
}
