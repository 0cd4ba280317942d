/*
 * Shows the "shop_icon_new1" region from the common atlas as a blinking badge with a drop shadow.
 * The constructor starts an endless cycle: 0.8 s visible, 0.4 s fade out, 0.4 s hidden, 0.4 s fade
 * in. draw paints the shadow before the image.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

public class NewIcon extends AtlasImage {

	public NewIcon(RootStage rootStage) {
		super(findRegion(rootStage));
		addAction(Actions.forever(Actions.sequence(
				Actions.delay(0.8f),
				Actions.fadeOut(0.4f),
				Actions.delay(0.4f),
				Actions.fadeIn(0.4f))));
	}

	/**
	 * The shadow values are read on every draw, so changing them takes effect on the next frame.
	 */
	public float shadowAlpha = 0.55f;
	float shadowOffsetX = 1.5f;
	float shadowOffsetY = -1.5f;

	private static TextureAtlas.AtlasRegion findRegion(RootStage rootStage) {
		return rootStage.assetManager.get("image/common.txt", TextureAtlas.class).
				findRegion("shop_icon_new1");
	}


	@Override
	public void draw(Batch batch, float parentAlpha) {
		ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, shadowAlpha, shadowOffsetX, shadowOffsetY);
		super.draw(batch, parentAlpha);
	}

}
