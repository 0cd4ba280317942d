/*
 * A square button with a back icon layered on top, playing a dialog sound.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.framework.RootStage;

public abstract class CloseButton extends SquareButton {

    public CloseButton(RootStage rootStage) {
        super(rootStage, 2);
        this.se = "se/dialog2.wav";
    }

    @Override
    public void init() {
        super.init();
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage icon = new AtlasImage(common.findRegion("common_icon_back"));
        icon.setTouchable(Touchable.disabled);
        // The centered origin makes the 1.55 scale grow the icon around its middle.
        icon.setOrigin(Align.center);
        icon.setScale(1.55f);
        imageGroup.addActor(icon);
        imageGroup.setScale(imageGroup.getScaleX() * 1.15f);

        icon.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        // Enlarges the touch area beyond the drawn button.
        touchArea.setScale(1.33f);
    }
}
