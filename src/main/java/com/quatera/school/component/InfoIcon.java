/*
 * Info button whose base image is the common info icon, with an "i" glyph laid over it in init;
 * subclasses still define the click behaviour.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public abstract class InfoIcon extends AbstractButton {

    public InfoIcon(final RootStage rootStage) {
        super(rootStage, rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_info"));
    }

    @Override
    public void init() {
        super.init();

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage iImage = new AtlasImage(commonAtlas.findRegion("common_icon_i"));
        imageGroup.addActor(iImage);
        PositionUtil.setCenter(iImage, 5, 0);
        // The glyph is centred 5 units right, and the shadow is shifted 5 left and 5 up from where
        // the base init placed it.
        shadow.moveBy(-5 , 5);
    }
}
