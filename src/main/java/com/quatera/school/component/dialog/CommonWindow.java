/*
 * Builds the shared popup frame. init loads a shadowed background from the common_pop atlas,
 * scales it, and sizes the public window group to the scaled image. This lets subclasses anchor
 * their own actors to the frame's edges. The window is centered 26 units below its parent's
 * center. Showing or closing the scene plays the sounds named by openSe and closeSe.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.ShadowUtils;

public class CommonWindow extends SceneObject {
	public static final float SCALE_WINDOW_MINI = 0.75f;
	public static final float SCALE_WINDOW_NOMAL = 1.0f;
	public final Group window = new Group();

	public String openSe = "se/ok_mes.wav";
	public String closeSe = "se/dialog2.wav";

	public final boolean isMiniWindow;

	public CommonWindow(RootStage rootStage) {
		this(rootStage, false);
	}

	public CommonWindow(RootStage rootStage, boolean isMiniWindow) {
		super(rootStage);
		this.isMiniWindow = isMiniWindow;
	}

	@Override
	protected void init(Group stage) {
		final TextureAtlas textureAtlas = rootStage.assetManager.get("image/common_pop_1.txt", TextureAtlas.class);
		final TextureAtlas.AtlasRegion region = textureAtlas.findRegion("common_pop");
		final AtlasImage bg = new AtlasImage(region) {
			@Override public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10, -10);
				super.draw(batch, parentAlpha);
			}
		};
		// Mini windows end at 0.95 × 0.75 = 0.7125 of the atlas scale, and normal windows end at
		// 0.95.
		final float defaultScale = isMiniWindow ? SCALE_WINDOW_MINI : SCALE_WINDOW_NOMAL;
		bg.setScale(bg.getScaleX() * 0.95f * defaultScale);
		// Sizing the group from the scaled image keeps centering and anchoring of children in line
		// with the visible frame.
		window.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
		stage.addActor(window);
		PositionUtil.setCenter(window, 0f, -26f);

		window.addActor(bg);
		PositionUtil.setCenter(bg, 0f, 0f);
	}

	@Override
	public void showScene(Group b) {
		super.showScene(b);
		rootStage.seManager.play(openSe);
	}

	@Override
	public void closeScene() {
		super.closeScene();
		rootStage.seManager.play(closeSe);
	}

	@Override
	public void dispose() {
	}
}
