/*
 * Adds an OK button with a localized label to the common message dialog, and subclasses decide
 * what OK does through onOk. The button and label are created in init, so they are null until
 * then. Subclasses may restyle the label after calling super.init.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public abstract class MessageDialog extends CommonMessageDialog {
	public CommonButton okButton;
	public TextObject label;

	/**
	 * 通常はMessageDialogを使う
	 */
	public MessageDialog(RootStage rootStage, String title, String content) {
		this(rootStage, title, content, false);
	}

	public MessageDialog(RootStage rootStage, String title, String content, boolean isMiniWindow) {
		super(rootStage, title, content, isMiniWindow);
	}

	@Override protected void init(Group group) {
		super.init(group);
		okButton = new CommonButton(rootStage) {
			@Override public void onClick() {
				MessageDialog.this.onOk();
				// closeSe is cleared after onOk and before closeScene, so leaving through OK plays
				// no close sound.
				MessageDialog.this.closeSe = null;
				MessageDialog.this.closeScene();
			}
		};
		window.addActor(okButton);
		okButton.setScale(0.66f);
		PositionUtil.setAnchor(okButton, 4, 0f, 70f);

		label = new TextObject(rootStage, 256, 64);
		label.setFont(2);
		String ok = LocalizeHolder.INSTANCE.getText("button_ok", "");
		label.setText(ok, 35f, 0, Color.WHITE, -1);
		// The label lives in the button's image group, so it moves and scales with the button
		// image.
		okButton.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0f, 0f);
	}

	public abstract void onOk();

	@Override public void dispose() {
		if (label != null) {
			label.dispose();
		}
	}
}
