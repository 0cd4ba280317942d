/*
 * Builds a popup that shows the player's current event rank and the rewards of one rank tier, and
 * claims those rewards. init loads the ranking reward atlas synchronously and stacks a shadow and
 * the popup background. It then fills a content group with the title, the rank line, a row of
 * reward cells, a message and an OK button. The OK and close buttons both call receive, which asks
 * the server for the reward. On success it uploads save data and closes once the loading layer
 * hides. On failure it closes this dialog and its parent scene and shows a network error that
 * leads to the title. Server and save callbacks hand their UI work to the game thread.
 */
package com.quatera.school.scene.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.api.ranking.model.RankingReceiveRes;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.GeneralIcon;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.RankingEventManager.RankingEventInfo;
import com.quatera.school.scene.title.BoldEdgingTextObject;

public class RankingRewardDialog extends SceneObject {
	private RankingEventInfo info;
	protected Group content = new Group();

	private final String eventId;
	private final RankingEventInfo.RankReward rankReward;
	private final RankingEventScene parentScene;

	public RankingRewardDialog(RootStage rootStage, RankingEventScene parentScene, String eventId, RankingEventInfo.RankReward rankReward) {
		super(rootStage);
		this.eventId = eventId;
		this.rankReward = rankReward;
		this.parentScene = parentScene;
	}

	@Override
	protected void init(Group group) {
		// info is used only for the rank line below; the rewards shown come from rankReward given
		// to the constructor.
		info = RankingEventManager.getRankEventInfo(rootStage.gameData);

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_REWARD);
		// Blocks until the queued atlas is loaded, because AssetManager.get throws for assets that
		// have not finished loading.
		rootStage.assetManager.finishLoading();

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
		TextureAtlas eventResultAtlas = rootStage.assetManager.get("image/limiteve_incentive_base_1.txt", TextureAtlas.class);
		TextureAtlas popup = rootStage.assetManager.get("image/common_pop_1.txt", TextureAtlas.class);
		//背景
		AtlasImage bg = new AtlasImage(popup.findRegion("common_pop"));

		//背景の影
		AtlasImage bgN = new AtlasImage(popup.findRegion("common_pop"));
		// A half-transparent black copy of the background. Centered at (10, -30) against (0, -20),
		// it sits 10 px right and down as a drop shadow.
		bgN.setColor(0, 0, 0, 0.5f);

		// The shadow is added first so it draws beneath the background.
		group.addActor(bgN);
		group.addActor(bg);

		PositionUtil.setCenter(bgN, 10, -30);
		PositionUtil.setCenter(bg, 0, -20);

		// content takes the scaled size of the background, so children centered in content line up
		// with the popup.
		content.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
		group.addActor(content);

		PositionUtil.setCenter(content, 0, -20);

		//インセンティブ背景
		AtlasImage image = new AtlasImage(eventResultAtlas.findRegion("limiteve_incentive_base"));
		content.addActor(image);
		PositionUtil.setCenter(image, 0, 0);
		image.setScale(0.68f);

		//タイトル
		AtlasImage title = new AtlasImage(eventAtlas.findRegion(getLangResourceName("limiteve_tex05")));
		title.setScale(0.8f);
		content.addActor(title);
		PositionUtil.setCenter(title, 0, 160 - 15);

		String wall_rankS;
		// Any rank below 1 shows as "---"; rank 12 shows as "12".
		if (info.rank >= 1) {
			wall_rankS = Integer.toString(info.rank);
		} else {
			wall_rankS = "---";
		}
		String rankMessage = LocalizeHolder.INSTANCE.getText("ranking_event19", wall_rankS);
		TextObject rankText = new TextObject(rootStage, 128, 32);
		// Every TextObject built in this dialog is registered in autoDisposables.
		autoDisposables.add(rankText);
		rankText.setColor(Color.WHITE);
		rankText.setFont(1);
		rankText.setText(rankMessage, 28, 0, 100);

		content.addActor(rankText);
		PositionUtil.setCenter(rankText, 0, 200 - 138);

		//報酬アイテム
		{
			setupItems(commonAtlas);
		}

		{
			String message = LocalizeHolder.INSTANCE.getText("ranking_event16", "");
			BoldEdgingTextObject text = new BoldEdgingTextObject(rootStage, 512, 32);
			autoDisposables.add(text);
			text.setColor(ColorConstants.TEXT_BASIC);
			text.setEdgeColor(Color.WHITE);
			text.setFont(1);
			text.setText(message, 24, Align.center, -1);

			content.addActor(text);
			PositionUtil.setCenter(text, 0, 200 - 365);
		}

		//受け取りボタン
		{
			CommonSmallButton button = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					receive();
				}
			};
			content.addActor(button);
			PositionUtil.setCenter(button, 0, 200 - 420);
			button.setScale(0.75f);

			//この内側に描画する
			String message = LocalizeHolder.INSTANCE.getText("button_ok", "");
			TextObject text = new TextObject(rootStage, 128, 32);
			autoDisposables.add(text);
			text.setFont(1);
			text.setColor(Color.WHITE);
			text.setText(message, 30, 0, -1);
			// The label is placed in the button's imageGroup rather than content, so its (0, 3)
			// offset is relative to the button image.
			button.imageGroup.addActor(text);

			PositionUtil.setCenter(text, 0, 3);
		}

		//とじるボタン（受け取りも行う）
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				receive();
			}
		};
		// Added to group rather than content: 380 px right of and 190 px above the dialog's
		// center.
		group.addActor(closeButton);
		closeButton.setScale(0.4f);
		PositionUtil.setCenter(closeButton, 380, 200 - 10);
	}

	private void setupItems(TextureAtlas commonAtlas) {
		Group g = new Group();
		content.addActor(g);
		// The row is 145 px per reward, so three rewards give a 435 px group that is centered as a
		// whole.
		g.setSize(this.rankReward.rewards.length * 145, 1);
		PositionUtil.setCenter(g, 0, 200 - 250);
		int cnt = 0;

		for (RankingEventInfo.RankReward.RewardDetail rewardDetail : this.rankReward.rewards) {
			Group itemGroup = new Group();
			itemGroup.setOrigin(Align.center);
			g.addActor(itemGroup);
			// Each cell's center is at cnt * 145 + 72.5. For three rewards that gives 72.5, 217.5
			// and 362.5 inside the 435 px row.
			PositionUtil.setAnchor(itemGroup, Align.left, (cnt * 145) + (145 / 2f), 0);
			cnt++;

			AtlasImage cell = new AtlasImage(commonAtlas.findRegion("limit_cel"));
			cell.setOrigin(Align.center);
			cell.setScale(0.35f);
			itemGroup.addActor(cell);
			PositionUtil.setCenter(cell, 0, -5);

			// RUBY stays the icon if rewardType matches no case below.
			GeneralIcon.IconType iconType = GeneralIcon.IconType.RUBY;
			float scale = 1.0f;
			switch (rewardDetail.rewardType) {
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
				case DECO:
					iconType = GeneralIcon.IconType.DECO;
					// Both decoration types draw their icon at 1.66 times the size of the other
					// types.
					scale = 1.66f;
					break;
				case ROOM_DECO:
					iconType = GeneralIcon.IconType.ROOM_DECO;
					scale = 1.66f;
					break;
				case SEARCH_CHARA:
					iconType = GeneralIcon.IconType.SEARCH_CHARA;
					break;
			}
			GeneralIcon iconImage = new GeneralIcon(rootStage, iconType, rewardDetail.rewardSubType, scale, true);
			itemGroup.addActor(iconImage);
			PositionUtil.setCenter(iconImage, 0, 0);

			// Only counts of 2 or more get a label; a count of 5 shows "x5", and a single reward
			// shows just the icon.
			if (rewardDetail.rewardCount >= 2) {
				String rewardCount = "x" + rewardDetail.rewardCount;
				BoldEdgingTextObject text = new BoldEdgingTextObject(rootStage, 128, 32);
				autoDisposables.add(text);
				text.setColor(ColorConstants.TEXT_BASIC);
				text.setEdgeColor(Color.WHITE);
				text.setFont(2);
				text.setText(rewardCount, 26, Align.center, -1);
				itemGroup.addActor(text);
				PositionUtil.setCenter(text, 40, -70);
			}
		}
	}

	/**
	 * Shows the wait-mode loading layer without tips, then claims the reward for eventId. The
	 * loading layer stays up until refreshInfo or the error path hides it.
	 */
	private void receive() {
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		RankingEventManager.receiveEventReward(rootStage, eventId, new RankingEventManager.Callback<RankingReceiveRes>() {
			@Override
			public void onSuccess(RankingReceiveRes data) {
				// Server callbacks hand their work to the game thread, where the UI changes are
				// made.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						refreshInfo();
					}
				});
			}

			@Override
			public void onError() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// Both scenes close without animation before the error dialog is queued.
						// Disposing that dialog sends the player to the title screen.
						useAnimation = false;
						closeScene();
						parentScene.useAnimation = false;
						parentScene.closeScene();
						rootStage.loadingLayer.hideWaitTime(null);
						new NetworkErrorDialog(rootStage) {
							@Override
							public void dispose() {
								super.dispose();
								rootStage.goToTitle();
							}
						}.showQueue();
					}
				});
			}
		});
	}

	private void refreshInfo() {
		// Marks the session's save data as modified before it is uploaded.
		rootStage.gameData.sessionData.isModifySaveData = true;
		rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// The dialog closes only after the loading layer has finished hiding.
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								closeScene();
							}
						});
					}
				});
			}

			@Override
			public void onFailure(int errorCode) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								// On a save failure the dialog stays open and only the error
								// dialog appears; there is no return to the title.
								new NetworkErrorDialog(rootStage).showQueue();
							}
						});
					}
				});
			}
		});
	}

	@Override
	protected void dispose() {
		// Releases the atlas set that init loaded.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_REWARD);
	}

	/**
	 * JA gets "_ja" and every other language gets "_en"; for example, "limiteve_tex05" becomes
	 * "limiteve_tex05_en".
	 */
	protected String getLangResourceName(String baseName) {
		if (rootStage.gameData.sessionData.lang == Lang.JA) {
			return baseName + "_ja";
		} else {
			return baseName + "_en";
		}
	}

	@Override
	protected boolean onBack() {
		return false;
	}
}
