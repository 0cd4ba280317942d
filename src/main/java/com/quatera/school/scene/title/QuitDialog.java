/*
 * Asks the user to confirm quitting the app. The title and body come from localized text keys, and
 * the body is laid out narrower in the mini window. A close button at the top right only closes
 * the dialog, while onOk exits the application.
 */
package com.quatera.school.scene.title;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class QuitDialog extends MessageDialog {
	public QuitDialog(RootStage rootStage) {
		// getTitle and getContent are static because they must run before the superclass
		// constructor is called.
		super(rootStage, getTitle(), getContent(), true);
	}

	protected void init(Group group) {
		super.init(group);

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				QuitDialog.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
	}

	private static String getTitle() {
		return LocalizeHolder.INSTANCE.getText("system_7");
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("system_8");
	}

	@Override
	protected void showContent(String text) {
		// The 512x128 text object is added to autoDisposables, so it is disposed together with the
		// dialog.
		content = new TextObject(rootStage, 512, 128);
		content.setFont(1);
		float offsetY;
		final int width;
		// A mini window uses a 480-wide text column and sits 15 units higher: the anchor offset
		// becomes -135 instead of -150 from the top.
		if(isMiniWindow) {
			offsetY = 15f;
			width = 480;
		} else {
			offsetY = 0f;
			width = 630;
		}
		content.setText(text, 27f, Align.center, ColorConstants.TEXT_BASIC, width);
		autoDisposables.add(content);
		// Alpha starts at 0 so that the 0.3-second fade-in runs from fully invisible.
		content.getColor().a = 0f;
		window.addActor(content);
		PositionUtil.setAnchor(content, Align.top, 0, (offsetY + -150));
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	public void onOk() {
		// Gdx.app.exit asks libGDX to shut down the whole application, not only this scene.
		Gdx.app.exit();
	}
}
