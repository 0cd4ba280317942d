/*
 * Message dialog whose title and body text come from localization keys when it is built; pressing
 * OK only closes it.
 */
package com.quatera.school.scene.menu.reward;

import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.RootStage;

public class ErrorDialog extends MessageDialog {

	public ErrorDialog(RootStage rootStage) {
		// Static helpers supply the text because instance methods cannot run before the super
		// constructor.
		super(rootStage, title(), content());
	}

	private static String title() {
		return LocalizeHolder.INSTANCE.getText("op_text18");
	}

	private static String content() {
		return LocalizeHolder.INSTANCE.getText("op_text17");
	}

	@Override
	public void onOk() {
		closeScene();
	}
}
