/*
 * Asks the player to confirm cancelling the current party, with a close button that only dismisses
 * the dialog and a cancel button that closes it and then cancels the party at the current time
 * through PartyManager.
 */
package com.quatera.school.scene.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class PartyCancelDialog extends CommonWindow {
	public PartyCancelDialog(RootStage rootStage) {
		super(rootStage, true);
	}


	@Override
	protected void init(Group root) {
		super.init(root);

		{// 閉じるボタン
			CloseButton closeButton = new CloseButton(this.rootStage) {
				@Override
				public void onClick() {
					closeScene();
				}
			};
			closeButton.setScale(0.375f);
			this.window.addActor(closeButton);
			// Sits 15 inside the top-right corner of the window, measured from its centre.
			PositionUtil.setAnchor(closeButton, 1, this.window.getWidth()/2 - 15, this.window
					.getHeight()/2 - 15);
		}
		{// タイトル
			TextObject text = new TextObject(this.rootStage, 512, 64);
			text.setFont(1);
			text.setText(LocalizeHolder.INSTANCE.getText("party_text6"), 32, 0, ColorConstants.TEXT_BASIC, -1);
			this.window.addActor(text);
			PositionUtil.setCenter(text, 0, 80);
			this.autoDisposables.add(text);
		}

		{// 説明文
			TextObject text = new TextObject(this.rootStage, 512, 128);
			text.setFont(1);
			text.setText(LocalizeHolder.INSTANCE.getText("party_text7"), 20, 0, ColorConstants.TEXT_BASIC, -1);
			this.window.addActor(text);
			PositionUtil.setCenter(text, 0, 25);
			this.autoDisposables.add(text);
		}
		{// キャンセルボタン
			CommonButton decideButton = new CommonButton(this.rootStage) {
				@Override
				public void onClick() {
					cancel();
				}

			};
			this.window.addActor(decideButton);
			PositionUtil.setAnchor(decideButton, 1, 0, -100);
			{
				TextObject text = new TextObject(this.rootStage, 512, 64);
				String textString = LocalizeHolder.INSTANCE.getText("party_text8");
				text.setFont(1);
				text.setText(textString, 34, 0, Color.WHITE, -1);
				decideButton.imageGroup.addActor(text);
				PositionUtil.setCenter(text, 0, 0);
				this.autoDisposables.add(text);
			}
		}
	}

	/**
	 * Overridable confirm action; the dialog closes first and the party is then cancelled using
	 * the current time.
	 */
	protected void cancel() {
		this.closeScene();
		PartyManager.cancelParty(this.rootStage.gameData, System.currentTimeMillis());
	}
}
