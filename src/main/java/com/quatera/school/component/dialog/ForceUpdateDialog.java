/*
 * Message dialog with a localized title and body, whose OK opens the store page for the session
 * language through Gdx.net.openURI.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.Gdx;
import com.quatera.school.constant.Url;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.RootStage;

public class ForceUpdateDialog extends MessageDialog {

	public ForceUpdateDialog(RootStage rootStage) {
		super(rootStage, getTitle(), getContent());
	}

	private static String getTitle() {
		return LocalizeHolder.INSTANCE.getText("n45title", "");
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("n45content", "");
	}

	@Override
	public void onOk() {
		Gdx.net.openURI(Url.getStoreUrl(rootStage.gameData.sessionData.lang));
	}
}
