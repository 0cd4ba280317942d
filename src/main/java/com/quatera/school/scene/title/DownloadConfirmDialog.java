/*
 * Asks for confirmation before a download, using CommonMessageDialog with a localized title and a
 * message that includes the size in megabytes. init adds a next button that calls the abstract
 * onClick and a close button that calls onCancel, and the back key also routes to onCancel.
 * Subclasses supply both handlers.
 */
package com.quatera.school.scene.title;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

abstract class DownloadConfirmDialog extends CommonMessageDialog {
	public DownloadConfirmDialog(RootStage rootStage, long size) {
		// The title and content come from static helpers because they must be ready before the
		// superclass constructor runs.
		super(rootStage, getTitle(), getContent(size));
	}

	private static String getTitle() {
		return LocalizeHolder.INSTANCE.getText("system_11");
	}

	private static String getContent(long size) {
		// Dividing by 1024 twice in integer arithmetic gives whole mebibytes, truncated:
		// 52,428,800 bytes gives 50, and anything under 1,048,576 gives 0.
		return LocalizeHolder.INSTANCE.getText("system_12", size / 1024 / 1024);
	}

	@Override
	protected void init(Group parent) {
		super.init(parent);
		final CommonSmallButton downloadButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				DownloadConfirmDialog.this.onClick();
			}
		};
		window.addActor(downloadButton);
		downloadButton.setScale(downloadButton.getScaleX() * 0.7f);
		PositionUtil.setAnchor(downloadButton, 1, 0, -150);

		final TextObject buttonTitle = new TextObject(rootStage, 128, 32);
		autoDisposables.add(buttonTitle);
		downloadButton.imageGroup.addActor(buttonTitle);
		buttonTitle.setFont(1);
		buttonTitle.setText(LocalizeHolder.INSTANCE.getText("w_next", ""), 24.8f, 0, Color.WHITE, -1);
		// Dividing by the same 0.7 applied to the button offsets the shrink the label inherits
		// from its parent.
		buttonTitle.setScale(buttonTitle.getScaleX() / 0.7f);
		PositionUtil.setCenter(buttonTitle, 0, 0);

		final CloseButton removeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				DownloadConfirmDialog.this.onCancel();
			}
		};
		removeButton.setScale(removeButton.getScaleX() * 0.79f);
		removeButton.se = null;
		window.addActor(removeButton);
		PositionUtil.setAnchor(removeButton, 18, 5, 5);
	}

	@Override
	protected void showContent(String str) {
		// content
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		content.setText(str, 25, 5, ColorConstants.TEXT_BASIC, 630);
		autoDisposables.add(content);
		// Alpha is zeroed before the actor is added, so the 0.3 s fade-in starts from invisible
		// instead of flashing at full opacity first.
		content.getColor().a = 0;
		window.addActor(content);
		PositionUtil.setAnchor(content, 2, 200, -110);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	protected boolean onBack() {
		// Back acts like the close button and reports true.
		onCancel();
		return true;
	}

	protected abstract void onClick();

	protected abstract void onCancel();
}
