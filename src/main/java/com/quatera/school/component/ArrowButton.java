/*
 * A button whose image is the shared "common_button_next" region from the common atlas. setFlip
 * mirrors the image and its shadow together, and subclasses supply onClick.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.framework.RootStage;

public abstract class ArrowButton extends AbstractButton {
    private boolean flip;

    public ArrowButton(RootStage rootStage) {
        // The region is looked up in a static method because nothing can run on the instance
        // before the super constructor call.
        super(rootStage, findRegion(rootStage));
    }

    @Override
    public void init() {
        super.init();
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        // Image and shadow are flipped together so the shadow keeps matching the image.
        this.image.setFlip(flip);
        this.shadow.setFlip(flip);
    }

    public boolean isFlip() {
        return this.flip;
    }

    static final TextureAtlas.AtlasRegion findRegion(RootStage rootStage) {
        // The atlas must already be loaded in the asset manager before any ArrowButton is built.
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion result = atlas.findRegion("common_button_next");
        return result;
    }
}
