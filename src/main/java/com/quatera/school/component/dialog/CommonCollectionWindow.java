/*
 * Base window for collection-style screens. init loads the detail atlas and puts a shadow-drawing
 * background inside window. It places the close button on a separate layer, offset 10 units from
 * the window. Opening and closing play openSe and closeSe, and the close button goes through
 * clickCloseButton so that subclasses can override it.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.ShadowUtils;

/**
 * 図鑑などのメインウィンドウ
 *
 */
public class CommonCollectionWindow extends SceneObject {
	public final static float SCALE_WINDOW_NOMAL = 0.75f;
	public final static float SCALE_WINDOW_MINI = 0.75f;
	protected CloseButton closeButton;
	public final Group window = new Group();
	public String openSe = "se/ok_mes.wav";
	public String closeSe = "se/dialog2.wav";
	private final Group closeButtonLayer = new Group();
	public final boolean isMiniWindow;

	public CommonCollectionWindow(RootStage rootStage) {
		this(rootStage, false);
	}

	public CommonCollectionWindow(RootStage rootStage, boolean isMiniWindow) {
		super(rootStage);
		this.isMiniWindow = isMiniWindow;
	}

	@Override
	protected void init(Group root) {
		rootStage.assetManager.load("image/collection_window_detail2_1.txt", TextureAtlas.class);
		// finishLoading blocks, so the atlas can be fetched right after.
		rootStage.assetManager.finishLoading();
		TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/collection_window_detail2_1.txt", TextureAtlas.class).findRegion("collection_window_detail2");
		AtlasImage back = new AtlasImage(region) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn first and the image over it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
				super.draw(batch, parentAlpha);
			}
		};

		//ミニウィンドウは初期状態としてのスケーリングのみ。ボタンのアクション付ける場合は外で倍率変えてね
		float scale = isMiniWindow ? SCALE_WINDOW_MINI : SCALE_WINDOW_NOMAL;

		back.setScale(back.getScaleX() * scale);
		// window takes the background's scaled size, so anchors placed in it match the visible
		// frame.
		window.setSize(back.getWidth() * back.getScaleX(), back.getHeight() * back.getScaleY());
		root.addActor(window);

		PositionUtil.setCenter(window, 0, -30);
		{
			closeButtonLayer.setSize(back.getWidth() * back.getScaleX(), back.getHeight() * back.getScaleY());
			root.addActor(closeButtonLayer);
			PositionUtil.setCenter(closeButtonLayer, 10, 10);
			// childrenOnly means only the close button takes touches, and the empty layer does not
			// block the window beneath it.
			closeButtonLayer.setTouchable(Touchable.childrenOnly);
		}
		{
			window.addActor(back);
			PositionUtil.setCenter(back, 0, 0);
		}
		{
			closeButton = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					clickCloseButton();
				}
			};
			closeButton.setScale(closeButton.getScaleX() * 0.7f);
			closeButtonLayer.addActor(closeButton);
			PositionUtil.setAnchor(closeButton, Align.topRight, -20, -65);
		}
	}

	@Override
	public void showScene(Group root) {
		super.showScene(root);
		rootStage.seManager.play(openSe);
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// The close sound plays after super.closeScene has run.
		rootStage.seManager.play(closeSe);
	}

	/**
	 * This is the hook behind the close button; subclasses can override it to change what closing
	 * does.
	 */
	public void clickCloseButton() {
		closeScene();
	}

	@Override
	protected void dispose() {
	}
}
