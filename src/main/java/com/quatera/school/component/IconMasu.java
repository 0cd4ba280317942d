/*
 * Builds a two-layer collection icon from two common-atlas regions, each with a fixed RGBA tint,
 * both centred in the component.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class IconMasu extends AbstractComponent {
    public AtlasImage masu1;
    public AtlasImage masu2;

    public IconMasu(final RootStage rootStage) {
        super();
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        masu1 = new AtlasImage(commonAtlas.findRegion("collection_icon_masu1"));
        masu1.setColor(new Color(0xC7FEF8FF));
        masu2 = new AtlasImage(commonAtlas.findRegion("collection_icon_masu2"));
        masu2.setColor(new Color(0x57B0FCFF));
    }

    @Override
    public void init() {
        // The images are created in the constructor but added here. masu2 is added second, so it
        // draws over masu1.
        addActor(masu1);
        PositionUtil.setCenter(masu1, 0, 0);

        addActor(masu2);
        PositionUtil.setCenter(masu2, 0, 0);
    }
}
