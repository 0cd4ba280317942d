/*
 * Abstract MessageDialog with a fixed localized title and message (keys model_change_18 and
 * model_change_19). It replaces the content display with a 1024×256 text object, wrapped at 630,
 * that fades in over 0.3 s. The back action is routed to onOk().
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public abstract class UnderTransferDialog extends MessageDialog {
	public UnderTransferDialog(RootStage rootStage) {
		super(rootStage, LocalizeHolder.INSTANCE.getText("model_change_18"), LocalizeHolder.INSTANCE.getText("model_change_19"));
	}

	@Override
	protected void showContent(String content) {
		this.content = new TextObject(rootStage, 1024, 256);
		this.content.setFont(1);
		this.content.setText(content, 27, 0, ColorConstants.TEXT_BASIC, 630);
		autoDisposables.add(this.content);
		// Alpha is set to 0 before the fade action is added, so the text starts invisible and the
		// fade has something to animate.
		this.content.getColor().a = 0f;
		window.addActor(this.content);
		PositionUtil.setAnchor(this.content, 1, 0, 40);
		this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	protected boolean onBack() {
		// Back behaves exactly like pressing OK, and then reports true.
		onOk();
		return true;
	}
}
