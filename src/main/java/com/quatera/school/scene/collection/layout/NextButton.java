/*
 * An abstract next-arrow button whose image is the "common_button_next" region. findRegion is
 * called while the base constructor's arguments are evaluated, so the common atlas must already be
 * loaded when a subclass is created.
 */
package com.quatera.school.scene.collection.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.framework.RootStage;

public abstract class NextButton extends AbstractButton {

	public NextButton(RootStage rootStage) {
		super(rootStage, findRegion(rootStage));
	}

	@Override
	public void init() {
		super.init();
	}

	@SuppressWarnings("WeakerAccess")
	static final TextureAtlas.AtlasRegion findRegion(RootStage rootStage) {
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		return atlas.findRegion("common_button_next");
	}
}
