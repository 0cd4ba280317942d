/*
 * Abstract info button built from the common atlas: the base button gets the info-icon region, and
 * init layers an "i" glyph over it and offsets the shadow.
 */
package com.quatera.school.scene.gacha.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public abstract class InfoIcon extends AbstractButton {
	public InfoIcon (RootStage rootStage) {
		super(rootStage, rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class).findRegion("common_icon_info"));
	}

	@Override
	public void init () {
		super.init();

		// The atlas must already be loaded in the asset manager.
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
		AtlasImage iconI = new AtlasImage(commonAtlas.findRegion("common_icon_i"));
		imageGroup.addActor(iconI);
		PositionUtil.setCenter(iconI, 5, 0);

		// Moves the shadow 5 left and 5 up from where super.init() placed it.
		shadow.moveBy(-5, 5);
	}
}
