/*
 * Floating icon using the common_icon_money2 region, shrunk to 0.6, with a signed count drawn as
 * white text over a black shadow copy. The group itself is scaled 0.66 and ignores touches.
 * Detaching the group from its parent calls dispose(), which frees the two text objects.
 */
package com.quatera.school.component.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;

public class FlyingRubyImage extends AbstractComponent {
	private final RootStage rootStage;
	private final int count;

	private AtlasImage image;
	private BitmapTextObject countText;
	private BitmapTextObject countShadow;

	public FlyingRubyImage(RootStage rootStage, int count) {
		this.rootStage = rootStage;
		this.count = count;
		setOrigin(Align.center);
		setScale(0.66f);
		setTouchable(Touchable.disabled);
	}

	@Override
	protected void setParent(Group parent) {
		if (parent == null) {
			dispose();
		}
		super.setParent(parent);
	}

	@Override
	public void init() {
		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
		final TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_money2");
		image = new AtlasImage(region);
		// Only this flying image scales its icon. The text x below still uses the unscaled
		// packedWidth, so the gap to the text is wider than the icon's scaled width alone would
		// suggest.
		image.setScale(0.6f);
		addActor(image);
		image.setPosition(-4f, 0, Align.center);

		countText = new BitmapTextObject(rootStage, 128, 32);
		countText.setScale(1.5f);
		countShadow = new BitmapTextObject(rootStage, 128, 32);
		countShadow.setScale(1.5f);

		// Zero and positive counts get "+", for example 7 gives "+7". Negative counts keep their
		// own sign.
		String countStr = count < 0 ? Integer.toString(count) :  "+" + count;
		countText.setFont(2);
		countText.setText(countStr, 35, Align.bottom, Color.WHITE, -1);
		countShadow.setText(countStr, 35, Align.bottom, Color.WHITE, -1);
		countShadow.setColor(0, 0, 0, 1f);
		// The shadow is added before the text so that it renders underneath.
		addActor(countShadow);
		addActor(countText);
		// For a 40-pixel region, the text goes at x=24, y=-30 and the shadow at x=27, y=-33.
		countText.setPosition(region.packedWidth / 2 + 4, -30, Align.left);
		countShadow.setPosition(region.packedWidth / 2 + 4 + 3, -33, Align.left);
	}

	@Override
	public void dispose() {
		// Null until init has run, so an early detach disposes nothing.
		if (countText != null) {
			Logger.debug("ruby dispose");
			countText.dispose();
			countShadow.dispose();
		}
	}
}
