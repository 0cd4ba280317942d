/*
 * Message dialog whose title and body fade in soon after it opens. The constructor builds a
 * parallel action that runs showTitle at 0.4 s and showContent at 0.41 s. init attaches that
 * action, and dispose removes it so the pending steps cannot fire after disposal. In a mini
 * window, both texts move 15 units down and the body wraps at 480 instead of 630.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class CommonMessageDialog extends CommonWindow {
	protected TextObject title;
	protected TextObject content;
	private final Action showTextAction;
	protected static final float OFFSETY_MINI = 15;

	public CommonMessageDialog(RootStage stage, final String titleText, final String contentText) {
		this(stage, titleText, contentText, false);
	}

	public CommonMessageDialog(RootStage stage, final String titleText, final String contentText, boolean isMiniWindow) {
		super(stage, isMiniWindow);
		// The title and body texts are captured as finals so the delayed runnables can use them.
		showTextAction = Actions.parallel(Actions.delay(0.4f, Actions.run(new Runnable() {
			@Override public void run() {
				showTitle(titleText);
			}
		})), Actions.delay(0.41f, Actions.run(new Runnable() {
			@Override public void run() {
				showContent(contentText);
			}
		})));
	}

	@Override
	protected void init(Group root) {
		super.init(root);

		addAction(showTextAction);
	}

	@Override
	public void dispose() {
		removeAction(showTextAction);
		super.dispose();
	}

	protected void showTitle(String titleText){
		title = new TextObject(rootStage, 1024, 64);
		title.setFont(1);
		title.setText(titleText, 32, 0, ColorConstants.TEXT_BASIC, 650);
		autoDisposables.add(title);
		// Alpha starts at 0 so the 0.3 s fadeIn below can bring the text into view.
		title.getColor().a = 0;
		window.addActor(title);
		float offsetY = isMiniWindow ? OFFSETY_MINI : 0;
		// The title sits 50 units below the window's top, or 35 units in a mini window.
		PositionUtil.setAnchor(title, Align.top, 0, -50 + offsetY);
		title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	protected void showContent(String contentText){
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		float offsetY = 0;
		int maxWidth = 630;
		if (isMiniWindow) {
			offsetY = OFFSETY_MINI;
			maxWidth = 480;
		}
		content.setText(contentText, 27, Align.center, ColorConstants.TEXT_BASIC, maxWidth);
		autoDisposables.add(content);
		content.getColor().a = 0;
		window.addActor(content);
		// The body sits 110 units below the top, or 95 units in a mini window, and is centred by
		// Align.center.
		PositionUtil.setAnchor(content, Align.top, 0, -110 + offsetY);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}
}
