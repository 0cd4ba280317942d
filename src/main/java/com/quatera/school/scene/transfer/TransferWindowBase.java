/*
 * Base class for the transfer windows. init adds a text layer the size of the window that fades in
 * after a delay, puts the title on it, lets the subclass fill it through initContent, and finally
 * adds a close button. makeTextObject creates text objects that are disposed along with the
 * window.
 */
package com.quatera.school.scene.transfer;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public abstract class TransferWindowBase extends CommonWindow {

	private final String title;
	private final Group textLayer;

	protected final int OFFSETX_CONTENT = 135;
	protected static final int FONTSIZE_S = 20;
	protected static final int FONTSIZE_M = 30;
	protected static final int FONTSIZE_L = 32;
	protected final int MAX_TEXT_WIDTH = 550;

	public TransferWindowBase(RootStage rootStage, String title) {
		super(rootStage);
		this.title = title;
		// The text layer is created here but sized in init, because the window size is only known
		// after super.init.
		this.textLayer = new Group();
	}

	@Override
	protected void init(Group window) {
		super.init(window);
		textLayer.setSize(this.window.getWidth(), this.window.getHeight());
		this.window.addActor(textLayer);
		textLayer.getColor().a = 0f;
		// The text layer starts invisible, waits 0.41 s, then fades in over 0.3 s, so it is fully
		// shown 0.71 s after init.
		textLayer.addAction(Actions.sequence(Actions.delay(0.41f),Actions.fadeIn(0.3f, Interpolation.linear)));

		TextObject titleText = makeTextObject(512, 64);
		titleText.setText(title, FONTSIZE_M, 0, ColorConstants.TEXT_BASIC, -1);
		textLayer.addActor(titleText);
		PositionUtil.setAnchor(titleText, Align.top, 0, -40);

		// Content is built after the title and before the close button, so the close button, added
		// last to the window, draws above everything on the text layer.
		initContent(textLayer);

		// close button
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				TransferWindowBase.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		this.window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
	}

	/**
	 * The group passed in is the text layer, not the window, so subclass actors fade in together
	 * with the title.
	 */
	protected abstract void initContent(Group window);

	protected TextObject makeTextObject(int width, int height) {
		TextObject textObject = new TextObject(rootStage, width, height);
		// Each text object is registered in autoDisposables, so callers never dispose it
		// themselves.
		autoDisposables.add(textObject);
		textObject.setFont(1);
		return textObject;
	}
}
