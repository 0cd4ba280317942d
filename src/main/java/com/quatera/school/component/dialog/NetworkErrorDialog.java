/*
 * Mini message dialog built from localized system texts. Its OK only closes the dialog, and onBack
 * answers false.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class NetworkErrorDialog extends MessageDialog {
	public NetworkErrorDialog(RootStage root) {
		super(root, LocalizeHolder.INSTANCE.getText("system_1"), LocalizeHolder.INSTANCE.getText("system_2"), true);
	}

	@Override protected void init(Group group) {
		super.init(group);
	}

	@Override protected void showTitle(String title) {
		super.showTitle(title);
	}

	@Override protected void showContent(String content) {
		// After the inherited content is built, its text is reset at size 27 with a width argument
		// of 630. It is then scaled to 0.75 and shifted to (170, -40) from center.
		super.showContent(content);
		this.content.setText(content, 27f, 5, ColorConstants.TEXT_BASIC, 630);
		this.content.setScale(0.75f);
		PositionUtil.setCenter(this.content, 170f, -40f);
	}

	@Override public void onOk() {
	}

	@Override protected boolean onBack() {
		return false;
	}
}
