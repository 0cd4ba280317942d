/*
 * Base for buttons drawn with the "common_button_square" region of the common atlas; the index
 * picks a numbered variant, and -1 is passed when no index is given.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.framework.RootStage;

public abstract class SquareButton extends AbstractButton {
    public SquareButton(RootStage rootStage) {
        this(rootStage, -1);
    }

    public SquareButton(RootStage rootStage, int index) {
        super(rootStage, findRegion(rootStage, index));
    }

    /**
     * AssetManager.get throws if "image/common.txt" is not loaded yet; findRegion gives null when
     * no region matches the name and index.
     */
    static final TextureAtlas.AtlasRegion findRegion(RootStage rootStage, int index) {
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        return common.findRegion("common_button_square", index);
    }
}
