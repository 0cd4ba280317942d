/*
 * Message dialog that shows the maintenance title and message from a server response. It uses the
 * Japanese fields when the session language is JA and the English fields for any other language. A
 * null response falls back to localized system texts. Both OK and the added close button call
 * onOk, which subclasses implement.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.api.common.model.MaintenanceRes;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public abstract class ServerMaintenanceDialog extends MessageDialog {
	private final MaintenanceRes maintenanceRes;

	public ServerMaintenanceDialog(RootStage rootStage, MaintenanceRes maintenanceRes) {
		// Title and content come from static helpers because the response field is not yet
		// assigned while super(...) runs.
		super(rootStage, title(maintenanceRes, rootStage.gameData.sessionData.lang),
				content(maintenanceRes, rootStage.gameData.sessionData.lang));
		this.maintenanceRes = maintenanceRes;
	}

	@Override protected void init(Group group) {
		super.init(group);
		label.setFont(1);
		label.setText(buttonText(), 30f, 0, Color.WHITE, -1);

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override public void onClick() {
				ServerMaintenanceDialog.this.onOk();
				// Unlike OK, this path leaves closeSe in place, so closing here plays the close
				// sound.
				ServerMaintenanceDialog.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, 18, 5f, 5f);
	}

	@Override protected void showContent(String content) {
		// Builds its own larger text object in contentLayer instead of calling super. It
		// recomputes the message from the stored response rather than using the argument, then
		// fades it in over 0.3 s.
		this.content = new TextObject(rootStage, 1024, 512);
		autoDisposables.add(this.content);
		this.content.setFont(1);
		this.content.setText(content(maintenanceRes, rootStage.gameData.sessionData.lang), 26f, 0, ColorConstants.TEXT_BASIC, 600);

		contentLayer.addActor(this.content);
		PositionUtil.setAnchor(this.content, 1, 0f, 0f);
		this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	private static String title(MaintenanceRes res, Lang lang) {
		if (res == null) {
			return LocalizeHolder.INSTANCE.getText("system_3");
		}
		return lang == Lang.JA ? res.maintenance_title_ja : res.maintenance_title_en;
	}

	private static String content(MaintenanceRes res, Lang lang) {
		if (res == null) {
			return LocalizeHolder.INSTANCE.getText("system_4");
		}
		return lang == Lang.JA ? res.maintenance_message_ja : res.maintenance_message_en;
	}

	private static String buttonText() {
		return LocalizeHolder.INSTANCE.getText("system_5");
	}

	@Override protected boolean onBack() {
		return false;
	}
}
