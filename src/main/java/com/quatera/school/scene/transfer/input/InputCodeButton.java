/*
 * A 200x64 component that draws text inside an enlarged search-window image button taken from the
 * social atlas. init must run before updateText, because init loads the atlas synchronously and
 * creates both the button and the text object. dispose releases the text object and unloads the
 * atlas. The inner button's click only logs, so callers attach their own listeners to this
 * component to react to taps.
 */
package com.quatera.school.scene.transfer.input;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.TextObject;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;

public class InputCodeButton extends AbstractComponent {

	private final RootStage rootStage;
	private TextureAtlas socialAtlas;
	private AbstractButton btn;
	private TextObject code;

	public InputCodeButton(final RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.INPUT_CODE);
		// finishLoading blocks until every queued asset is loaded, so the get on the next line
		// finds the atlas.
		rootStage.assetManager.finishLoading();
		socialAtlas = rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);

		setSize(200, 64);

		btn = new AbstractButton(rootStage, socialAtlas.findRegion("social_search_window")) {
			@Override
			public void onClick() {
				Logger.debug("click inputCode");
			}
		};
		btn.setScale(btn.getScaleX() * 1.2f);
		addActor(btn);
		PositionUtil.setCenter(btn, 0, 0);

		code = new TextObject(rootStage, 256, 64);
		btn.imageGroup.addActor(code);
		PositionUtil.setAnchor(code, Align.center, 0, 0);
		updateText("");
	}

	public void updateText(String codeText) {
		// The font size is divided by the button scale so the enlarged text still appears about 20
		// units high: at scale 1.2, 20/1.2 ≈ 16.7. Wrapping uses the component width of 200.
		code.setText(codeText, 20f / btn.getScaleX(), 0, Color.BLACK, (int) getWidth());
	}

	@Override
	public void dispose() {
		// code is still null if init never ran, so it is disposed only when it exists.
		if (code != null) {
			code.dispose();
		}
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.INPUT_CODE);
	}
}
