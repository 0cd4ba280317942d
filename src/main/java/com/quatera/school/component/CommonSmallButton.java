/*
 * A button drawn from a chosen atlas region, half-square-1 by default, enlarged to twice its
 * scale.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.framework.RootStage;

public abstract class CommonSmallButton extends AbstractButton {
    public CommonSmallButton(RootStage rootStage) {
        this(rootStage, "common_button_halfsquare1", -1);
    }

    public CommonSmallButton(RootStage rootStage, int index) {
        this(rootStage, "common_button_halfsquare1", index);
    }

    public CommonSmallButton(RootStage rootStage, String baseName, int index) {
        super(rootStage, findRegion(rootStage, baseName, index));
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // The shadow is always the half-square-1 shadow, whatever baseName is.
        shadow = new AtlasImage(common.findRegion("common_button_halfsquare1_shadow"));
        // Doubles whatever scale the base class set.
        this.setScale(getScaleX() * 2f);
    }

    static final TextureAtlas.AtlasRegion findRegion(RootStage rootStage, String baseName, int index) {
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // The same lookup as CommonButton.findRegion but with a base name chosen by the caller; -1
        // picks the unnumbered region.
        return common.findRegion(baseName, index);
    }
}
