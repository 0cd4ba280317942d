/*
 * Draws a selection highlight: init takes the gacha-cell sprite from the firstcamp atlas, makes it
 * 60% opaque, and centres it in this component.
 */
package com.quatera.school.scene.characterhouse.layout.selection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class ChoosingMark extends AbstractComponent {
    private final RootStage rootStage;
    private final AtlasImage image;

    public ChoosingMark(RootStage rootStage, AtlasImage image) {
        this.rootStage = rootStage;
        this.image = image;
    }

    @Override
    public void init() {
        TextureAtlas atlas2 = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        AtlasImage decorate = new AtlasImage(atlas2.findRegion("sale_banner_gacha_cell"));
        Color color = decorate.getColor();
        // An alpha of 0.6 lets whatever lies beneath the mark show through.
        color.a = 0.6f;
        decorate.setColor(color);
        decorate.setScale(1f, 1f);

        addActor(decorate);
        PositionUtil.setCenter(decorate, 0, 0);
    }
}
