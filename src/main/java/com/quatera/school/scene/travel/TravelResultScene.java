/*
 * Presents the rewards of a finished trip over a background illustration and a tinted copy of it.
 * It shows a centered row of reward icons and a receive button. Receiving, by the button or by
 * back, first updates the model, or defers that to an event scene when a goal is achieved. It then
 * queues on-screen gain effects one second apart. The second travel background atlas is loaded in
 * the constructor and unloaded in dispose, and in the tutorial the button stays disabled for one
 * second before it advances the story.
 */
package com.quatera.school.scene.travel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.shader.ShaderProgramHolder;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.EventManager;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.event.EventScene;
import com.quatera.school.scene.farm.EffectLayer;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.ranking.RankingEventScene;
import com.quatera.school.scene.travel.logic.TravelReward;
import com.quatera.school.scene.travel.model.TravelCharacterModel;
import com.quatera.school.scene.travel.model.TravelResultModel;

class TravelResultScene extends SceneObject {
	/**
	 * Holds the scene created by receive, either an EventScene or a RankingEventScene; it stays
	 * null when neither applies.
	 */
	protected SceneObject eventScene = null;
	private final TravelResultModel model;
	private final FarmScene farmScene;

	public TravelResultScene(RootStage rootStage, FarmScene farmScene, int travelId,
			TravelReward reward, Array<TravelCharacterModel> travelCharacterModels) {
		super(rootStage);
		model = new TravelResultModel(rootStage.gameData, travelId, reward, travelCharacterModels);
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.TRAVEL_BG2);
		this.farmScene = farmScene;
	}

	@Override
	protected void init(Group group) {
		Group backGroup = new Group();
		group.addActor(backGroup);

		rootStage.assetManager.finishLoading();
		TextureAtlas taTravel = rootStage.assetManager.get("image/travel_illust_back_2_1.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion bg = taTravel.findRegion("travel_illust_back", 2);
		AtlasImage bgImage = new AtlasImage(bg);
		// Scales by 0.48/0.47, about 1.021, and the group is then sized to the scaled image so all
		// later anchors are relative to the illustration.
		bgImage.setScale(bgImage.getScaleX() * 0.48f / 0.47f);
		backGroup.setSize(bgImage.getWidth() * bgImage.getScaleX(), bgImage.getHeight() * bgImage.getScaleY());
		PositionUtil.setCenter(backGroup, 0, 0);
		backGroup.addActor(bgImage);
		PositionUtil.setCenter(bgImage, 0, 0);

		// A copy of the same region, drawn at the same place over the background with the
		// single-color shader and its color forced to 40% alpha each frame. The shader is reset to
		// null after drawing so the actors drawn later use the default shader.
		final AtlasImage bgShadow = new AtlasImage(bg) {
			private final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();
			@Override
			public void draw(Batch batch, float parentAlpha) {
				setColor(1, 1, 1, 0.4f);
				batch.setShader(shader);
				super.draw(batch, parentAlpha);
				batch.setShader(null);
			}
		};
		backGroup.addActor(bgShadow);
		bgShadow.setScale(bgShadow.getScaleX() * 0.48f / 0.47f);
		PositionUtil.setCenter(bgShadow, 0, 0);

		TextureAtlas taCommon = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage flowerL = new AtlasImage(taCommon.findRegion("LvUP_illust_flower1"));
		flowerL.setScale(flowerL.getScaleX() * 0.7f);
		backGroup.addActor(flowerL);
		PositionUtil.setAnchor(flowerL, Align.topLeft, -25, 8);

		AtlasImage flowerR = new AtlasImage(taCommon.findRegion("LvUP_illust_flower1"));
		flowerR.setFlip(true);
		flowerR.setScale(flowerR.getScaleX() * 0.7f);
		backGroup.addActor(flowerR);
		PositionUtil.setAnchor(flowerR, Align.topRight, 25, 8);

		AtlasImage charaImage = new AtlasImage(taCommon.findRegion("LvUP_illust_chara"));
		charaImage.setScale(charaImage.getScaleX() * 0.7f);
		backGroup.addActor(charaImage);
		PositionUtil.setAnchor(charaImage, Align.bottomLeft, -45, -23);

		TextObject title = new TextObject(rootStage, 256, 32);
		autoDisposables.add(title);
		title.setFont(1);
		title.setText(LocalizeHolder.INSTANCE.getText("ep_text12", ""), 29,
				0, ColorConstants.TEXT_BASIC, -1);
		backGroup.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -50);

		TextObject subTitle = new TextObject(rootStage, 512, 32);
		autoDisposables.add(subTitle);
		subTitle.setFont(1);
		subTitle.setText(LocalizeHolder.INSTANCE.getText("ep_text7", ""), 24,
				0, ColorConstants.TEXT_BASIC, -1);
		backGroup.addActor(subTitle);
		PositionUtil.setAnchor(subTitle, Align.top, 0, -100);

		{
			// Counts the icons in the row: the shell icon always appears, plus one each for xp,
			// ruby, expansion and event points when positive.
			int xpIconCount = (model.reward.xp > 0) ? 2 : 1;
			if (model.reward.ruby > 0) xpIconCount++;
			if (model.reward.expansion > 0) xpIconCount++;
			if (model.reward.eventPoint > 0) xpIconCount++;
			TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			TextureAtlas item = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			int i = 0;
			Icon shellIcon = new Icon(common.findRegion("common_icon_money1"), model.reward.shell);
			backGroup.addActor(shellIcon);
			// Icons are 90 wide with a gap of 10, so the step is 100. With three icons, 3/2 = 1
			// and the odd term is 0, giving x = -100, 0 and 100. With two icons the term adds 45,
			// giving -55 and 45.
			PositionUtil.setAnchor(shellIcon, Align.center,
					(i - xpIconCount / 2) * (shellIcon.getWidth() + 10) - shellIcon.getWidth() * ((xpIconCount % 2) - 1) / 2, 0);
			i++;
			if (model.reward.xp > 0) {
				Icon icon = new Icon(common.findRegion("common_icon_XP"), model.reward.xp);
				backGroup.addActor(icon);
				PositionUtil.setAnchor(icon, Align.center,
						(i - xpIconCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * ((xpIconCount % 2) - 1) / 2, 0);
				i++;
			}
			if (model.reward.ruby > 0) {
				Icon icon = new Icon(common.findRegion("common_icon_money2"), model.reward.ruby);
				backGroup.addActor(icon);
				PositionUtil.setAnchor(icon, Align.center,
						(i - xpIconCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * ((xpIconCount % 2) - 1) / 2, 0);
				i++;
			}
			if (model.reward.expansion > 0) {
				// The expansion value selects the item region by name and is shown with a count of
				// 1.
				Icon icon = new Icon(item.findRegion("item" + model.reward.expansion), 1);
				backGroup.addActor(icon);
				icon.image.setScale(icon.image.getScaleX() * 0.7f);
				PositionUtil.setAnchor(icon, Align.center,
						(i - xpIconCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * ((xpIconCount % 2) - 1) / 2, 0);
				i++;
			}
			if (model.reward.eventPoint > 0) {
				// The icon depends on whether a ranking event is running at the current time.
				String iconName = RankingEventManager.isRankingEvent(rootStage.gameData, System.currentTimeMillis())
						? "common_icon_event2"
						: "event_button";
				// The restaurant bonus is added to the displayed total, and a bonus label appears
				// 60 below the icon only when the bonus is nonzero.
				int restaurantBonusCount = RankingEventManager.getRestaurantBonusPoint(rootStage.gameData);
				int total = model.reward.eventPoint + restaurantBonusCount;
				Icon icon = new Icon(common.findRegion(iconName), total);
				backGroup.addActor(icon);
				float iconX = (i - xpIconCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * ((xpIconCount % 2) - 1) / 2;
				PositionUtil.setAnchor(icon, Align.center, iconX, 0);
				if (restaurantBonusCount != 0) {
					LabelObject labelObject = new LabelObject(LabelObject.FontType.ALPHABET, 24, rootStage.getEnvironment().getLang());
					labelObject.setText(RankingEventManager.getBonusText(restaurantBonusCount));
					labelObject.setAlignment(Align.center);
					labelObject.setColor(ColorConstants.RANKING_EVENT_BONUS_TEXT);
					backGroup.addActor(labelObject);
					PositionUtil.setAnchor(labelObject, Align.center, iconX, -60);
				}
			}
		}

		CommonSmallButton decideButton = new CommonSmallButton(rootStage) {
			@Override
			public void init() {
				super.init();
				image.setScaleX(image.getScaleX() * 1.2f);
				shadow.setScaleX(shadow.getScaleX() * 1.2f);
				PositionUtil.setCenter(image, 0, 0);
				PositionUtil.setCenter(shadow, 7, -7);

				// In the tutorial the button ignores touches for one second, then advances the
				// story and re-enables touch, in that order.
				if (farmScene.isTutorial()) {
					setTouchable(Touchable.disabled);
					addAction(Actions.sequence(Actions.delay(1f, Actions.run(new Runnable() {
						@Override public void run() {
							farmScene.storyManager.next();
						}
					})), Actions.touchable(Touchable.enabled)));
				}
			}

			@Override
			public void onClick() {
				Logger.debug("Receive");
				onReceive();
				closeScene();
			}
		};
		backGroup.addActor(decideButton);
		decideButton.setDefaultScale(0.9f);

		TextObject receiveTo = new TextObject(rootStage, 256, 64);
		autoDisposables.add(receiveTo);
		receiveTo.setFont(1);
		receiveTo.setText(LocalizeHolder.INSTANCE.getText("w_receive", ""), 36,
				0, Color.WHITE, -1);
		// The label is placed in the button's imageGroup instead of in backGroup.
		decideButton.imageGroup.addActor(receiveTo);
		PositionUtil.setCenter(receiveTo, 0, 0);
		PositionUtil.setCenter(decideButton, 0, -158);

		rootStage.seManager.play("se/success1.mp3");
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TRAVEL_BG2);
	}

	/**
	 * The tutorial refuses back; otherwise back receives the rewards just as the button does.
	 */
	@Override
	protected boolean onBack() {
		if (farmScene.isTutorial()) return false;
		onReceive();
		return super.onBack();
	}

	/**
	 * Effects are queued at one-second steps in the order xp, shell, expansion, ruby and event
	 * points, skipping any zero reward. For example, with xp and ruby only, xp starts at 0 s,
	 * shell at 1 s and ruby at 2 s.
	 */
	private void onReceive() {
		receive();
		EffectLayer effectLayer = rootStage.effectLayer;
		float delay = 0;
		int alignX = RootStage.GAME_WIDTH / 2;
		int alignY = RootStage.GAME_HEIGHT / 2;
		if (model.reward.xp > 0) {
			effectLayer.showGetXp(farmScene, model.reward.xp, alignX, alignY, delay);
			delay += 1;
		}

		effectLayer.showGetShell(farmScene, model.reward.shell, alignX, alignY, delay);
		delay += 1;
		if (model.reward.expansion > 0) {
			effectLayer.showGetItem(farmScene, model.reward.expansion, 1, alignX, alignY, delay);
			delay += 1;
		}
		if (model.reward.ruby > 0) {
			effectLayer.showGetRuby(farmScene, model.reward.ruby, alignX, alignY, delay);
			delay += 1;
		}
		if (model.reward.eventPoint > 0) {
			// Uses the same sum as the icon label, so the effect matches the displayed total.
			int total = model.reward.eventPoint + RankingEventManager.getRestaurantBonusPoint(rootStage.gameData);
			effectLayer.showGetEventPoint(farmScene, total, alignX, alignY, delay);
		}
	}

	/**
	 * When a goal is achieved, model.receive is deferred to the event scene's finish callback.
	 * Otherwise it runs at once, followed by a possible ranking event milestone scene.
	 */
	private void receive() {
		if (model.isAchieveGoal()) {
			eventScene = new EventScene(rootStage, farmScene, new TravelEventCallback(), model.reward.eventPoint);
			eventScene.useAnimation = false;
		} else {
			model.receive(farmScene.isTutorial());
			rootStage.getEnvironment().getPlatformServiceManager().enableCheck();
			if (model.isCompleteRankingEventMilestone()) {
				eventScene = new RankingEventScene(rootStage, farmScene, RankingEventManager.RankingEventStatus.EVENT);
			}
		}
	}
	/**
	 * Runs the deferred receive after the event scene finishes, then opens the collection if the
	 * character's progress is complete.
	 */
	private class TravelEventCallback implements EventManager.EventCallback {
		@Override
		public void onFinish() {
			model.receive(farmScene.isTutorial());
			rootStage.getEnvironment().getPlatformServiceManager().enableCheck();
			if (model.isCharaProgressComplete()) {
				showCollectionScene();
			}
		}

		@Override
		public void setCollectionPurchased() {
			farmScene.iconLayer.showMenuBadge(true);
		}
	}
	/**
	 * Shows the collection for only the met character, without the open animation.
	 */
	private void showCollectionScene() {
		CollectionScene collection = new CollectionScene(rootStage, Array.with(model.reward.meet), farmScene);
		collection.useAnimation = false;
		collection.showQueue();
	}

	/**
	 * A 90 by 100 cell with a shadowed image above and the value text at its bottom.
	 */
	private class Icon extends Group {
		private final AtlasImage image;

		public Icon(TextureAtlas.AtlasRegion region, int value) {
			setSize(90, 100);
			image = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// Draws the shadow before the image so it sits underneath.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -3f);
					super.draw(batch, parentAlpha);
				}
			};
			// Scales the image so its width becomes 63, which is 70% of the cell; for example, a
			// region 90 wide gets scale 0.7.
			image.setScale(getWidth() * 0.7f / image.getWidth());
			addActor(image);
			PositionUtil.setAnchor(image, Align.center, 0, 20);

			BitmapTextObject valueText = new BitmapTextObject(rootStage, 128, 32);
			autoDisposables.add(valueText);
			valueText.setFont(2);
			valueText.setText(Integer.toString(value), 30, 0, ColorConstants.TEXT_BASIC, -1);
			addActor(valueText);
			PositionUtil.setAnchor(valueText, Align.bottom, 0, 0);
		}
	}
}
