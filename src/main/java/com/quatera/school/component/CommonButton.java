/*
 * A button drawn from the half-square-2 atlas region, with a matching shadow image.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.framework.RootStage;

public abstract class CommonButton extends AbstractButton {
    public CommonButton(RootStage rootStage) {
        this(rootStage, -1);
    }

    public CommonButton(RootStage rootStage, int index) {
        // findRegion is static because it runs in the super call, before the instance exists.
        super(rootStage, findRegion(rootStage, index));
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        shadow = new AtlasImage(common.findRegion("common_button_halfsquare2_shadow"));
    }

    static final TextureAtlas.AtlasRegion findRegion(RootStage rootStage, int index) {
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // Index -1 selects the region that has no index suffix.
        return common.findRegion("common_button_halfsquare2", index);
    }
}
