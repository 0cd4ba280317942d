/*
 * Common window with a ribbon image and a title at its top. The title is created in the
 * constructor and registered for auto-dispose, so callers can set its text before init. init then
 * builds the ribbon group and anchors it to the window.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.TextObject;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class RibbonWindow extends CommonWindow {
	public TextObject title;

	public RibbonWindow(RootStage rootStage) {
		this(rootStage, false);
	}

	public RibbonWindow(RootStage rootStage, boolean isMiniWindow) {
		super(rootStage, isMiniWindow);
		this.title = new TextObject(rootStage, 512, 128);
		autoDisposables.add(this.title);
		this.title.setFont(1);
	}

	@Override
	protected void init(Group stage) {
		super.init(stage);
		final Group group = new Group();

		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage ribon = new AtlasImage(atlas.findRegion("common_window_ribon"));
		ribon.setScale(0.65f);
		group.setSize(ribon.getWidth() * ribon.getScaleX(), ribon.getHeight() * ribon.getScaleY());
		group.addActor(ribon);
		// Mini windows leave the ribbon unshifted and raise the title 12 units. Normal windows
		// lower the ribbon 15 units and keep the title centered.
		PositionUtil.setAnchor(ribon, 1, 0f, isMiniWindow ? 0 : -15f);

		final int offsetY = isMiniWindow ? 12 : 0;
		group.addActor(this.title);
		PositionUtil.setCenter(this.title, 0f, offsetY);

		window.addActor(group);
		PositionUtil.setAnchor(group, 2, 0f, 26f);
	}

	@Override
	public void dispose() {
	}
}
