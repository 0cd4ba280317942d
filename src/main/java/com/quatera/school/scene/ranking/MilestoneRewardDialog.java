/*
 * A window announcing a ranking event milestone reward: a localized title, an icon picked from the
 * reward type, an optional count or caption, and a receive button that closes the window.
 * Subclasses supply onClose, which dispose calls after the base window's own disposal. Text
 * objects created here are added to autoDisposables.
 */
package com.quatera.school.scene.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.GeneralIcon;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.RankingEventManager;

public abstract class MilestoneRewardDialog extends CommonWindow {
	private final RankingEventManager.RankingEventMilestoneInfo info;

	public MilestoneRewardDialog(RootStage rootStage, RankingEventManager.RankingEventMilestoneInfo info) {
		super(rootStage, true);
		this.info = info;
	}

	abstract public void onClose();

	@Override
	protected void init(Group layer) {
		super.init(layer);
		{
			// Dividing by the parent's X scale cancels the parent's scaling; a fill scale of 2.0
			// under a 0.8 parent becomes 2.5, so it still appears at 2.0.
			fill.setScale(fill.getScaleX() / getParent().getScaleX());
			PositionUtil.setAnchor(fill, 1, 0, 0);
		}

		TextObject tnTxtObj = new TextObject(rootStage, 512, 64);
		autoDisposables.add(tnTxtObj);
		tnTxtObj.setFont(1);
		layer.addActor(tnTxtObj);
		tnTxtObj.setText(LocalizeHolder.INSTANCE.getText("ranking_event20", ""), 28,
				0, ColorConstants.TEXT_BASIC, -1);
		// The title sits 100 away from the point the icon is anchored to below.
		PositionUtil.setAnchor(tnTxtObj, 1, 0, 100);

		// RUBY at scale 1.0 is the default, so any reward type the switch does not list shows as a
		// ruby at normal size.
		GeneralIcon.IconType iconType = GeneralIcon.IconType.RUBY;
		float scale = 1.0f;
		switch (info.rewardType) {
		case SHELL:
			iconType = GeneralIcon.IconType.SHELL;
			break;
		case RUBY:
			iconType = GeneralIcon.IconType.RUBY;
			break;
		case XP:
			iconType = GeneralIcon.IconType.XP;
			break;
		case ITEM:
			iconType = GeneralIcon.IconType.ITEM;
			break;
		// Decoration, room decoration and character rewards are drawn larger, at 1.66, 1.4 and
		// 1.6.
		case DECO:
			scale = 1.66f;
			iconType = GeneralIcon.IconType.DECO;
			break;
		case ROOM_DECO:
			scale = 1.4f;
			iconType = GeneralIcon.IconType.ROOM_DECO;
			break;
		case SEARCH_CHARA:
			scale = 1.6f;
			iconType = GeneralIcon.IconType.SEARCH_CHARA;
			break;
		}
		GeneralIcon icon = new GeneralIcon(rootStage, iconType, info.rewardSubType, scale, true);
		layer.addActor(icon);
		PositionUtil.setAnchor(icon, 1, 0, 0);

		LabelObject rankLabel;
		BitmapTextObject num = null;

		// Character rewards get a localized caption in the window instead of a count. Other
		// rewards show their count only when it is 2 or more, so a single reward shows just the
		// icon.
		if (info.rewardType == RankingEventManager.RewardType.SEARCH_CHARA) {
			rankLabel = new LabelObject(LabelObject.FontType.DEFAULT, 20, rootStage.getEnvironment().getLang());
			rankLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event26"));
			rankLabel.pack();

			window.addActor(rankLabel);
			PositionUtil.setAnchor(rankLabel, 4, 0, 135);
		} else if (info.rewardCount >= 2) {
			num = new BitmapTextObject(rootStage, 256, 64);
			autoDisposables.add(num);
			num.setFont(2);
			num.setText(String.valueOf(info.rewardCount), 26, 0, ColorConstants.TEXT_BASIC, -1);

			layer.addActor(num);
			PositionUtil.setAnchor(num, 1, 0, -60);
		}

		// The receive button's click only closes the dialog.
		CommonSmallButton sb = new CommonSmallButton(rootStage) {

			@Override
			public void onClick() {
				MilestoneRewardDialog.this.closeScene();
			}

			@Override
			public void init() {
				super.init();
				TextObject txt = new TextObject(rootStage, 256, 64);
				// The caption belongs to the button but goes into the dialog's autoDisposables.
				MilestoneRewardDialog.this.autoDisposables.add(txt);
				txt.setFont(1);
				txt.setText(LocalizeHolder.INSTANCE.getText("w_receive", ""), 32, 0, Color.WHITE, -1);
				imageGroup.addActor(txt);
				PositionUtil.setCenter(txt, 0, 0);
			}

		};
		// Shrunk to 0.8 and added to the window rather than the layer, like the character caption.
		sb.setScale(0.8f);
		window.addActor(sb);
		PositionUtil.setAnchor(sb, 4, 0, 50);
	}

	@Override
	public void dispose() {
		// onClose runs after the base disposal, once per dispose call.
		super.dispose();
		onClose();
	}
}
