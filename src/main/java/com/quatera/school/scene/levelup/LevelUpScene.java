/*
 * Shows the level-up presentation over a farm scene and applies the level-up once the player
 * confirms. init builds a half-transparent backdrop, a hidden main component and a curtain
 * animation whose callbacks reveal and grow that component. run() is the confirm handler: it
 * updates save data, subtracts the level's required XP, plays reward effects and closes the scene.
 * dispose then unlocks the quests for the current level, checks for a review prompt and queues any
 * event or welcome-package dialogs. dispose relies on the flag that run sets, so the welcome
 * dialog only appears after run has executed.
 */
package com.quatera.school.scene.levelup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.curtain.CurtainAnimation;
import com.quatera.school.component.effect.KiraKiraEffectObject;
import com.quatera.school.entity.staticdata.Level;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.entity.staticdata.Quest;
import com.quatera.school.entity.staticdata.QuestHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.EventManager;
import com.quatera.school.logic.HomeDataManager;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WelcomePackageManager;
import com.quatera.school.scene.event.EventScene;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.levelup.model.LevelUp;
import com.quatera.school.scene.levelup.model.Reward;
import com.quatera.school.scene.levelup.script.LevelUpStoryDispatcher;
import com.quatera.school.scene.purchase.model.WelcomePackageAnnounceDialog;
import com.quatera.school.scene.review.ReviewManager;
import com.quatera.school.scene.shop.model.ShopTabModel;

public class LevelUpScene extends SceneObject implements Runnable {
	/**
	 * Set by updateSaveData during run and read in dispose; it stays false if the scene closes
	 * without run.
	 */
	private boolean welcomePackageUnlocked;
	LevelUpMainComponent mainComponent;
	private final FarmScene farmScene;
	private final LevelUp levelUp;

	public LevelUpScene(RootStage rootStage, FarmScene farmScene, LevelUp levelUp) {
		super(rootStage, false);
		this.farmScene = farmScene;
		this.levelUp = levelUp;
	}

	public RootStage getRootStage() {
		return rootStage;
	}

	public LevelUp getLevelUp() {
		return this.levelUp;
	}

	@Override
	protected void init(final Group contentLayer) {
		// Hides the XP display for as long as the scene is shown; onCloseAnimation turns it back
		// on.
		farmScene.mainStatus.showXp = false;
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LEVELUP);
		// Blocks until the level-up atlas is loaded, so the main component built below can use its
		// regions at once.
		rootStage.assetManager.finishLoading();
		FillRectObject fillBlack = new FillRectObject(0, 0, 0, 0.5f);
		fillBlack.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		contentLayer.addActor(fillBlack);
		PositionUtil.setCenter(fillBlack, 0, 0);

		contentLayer.addActor(mainComponent = new LevelUpMainComponent(this));
		PositionUtil.setCenter(mainComponent, 0, 0);
		// Starts hidden at half scale; the curtain callbacks show it at 0.75 and then grow it to
		// WIDE_SCALE.
		mainComponent.setScale(0.5f);
		mainComponent.setVisible(false);
		// Registered so the main component is disposed together with the scene.
		autoDisposables.add(mainComponent);

		final KiraKiraEffectObject kirakira = new KiraKiraEffectObject(rootStage);
		// The curtain takes two run actions: the second shows the component at 0.75 and plays the
		// success sound, and the first grows it over 1.2 s with fade interpolation and adds the
		// sparkle effect.
		final CurtainAnimation curtainAnimation = CurtainAnimation.withoutMy(rootStage, 2000f,
			Actions.run(new Runnable() {
				@Override
				public void run() {
					mainComponent.addAction(Actions.scaleTo(1f * RootStage.WIDE_SCALE, 1f * RootStage.WIDE_SCALE, 1.2f, Interpolation.fade));
					contentLayer.addActor(kirakira);
					PositionUtil.setCenter(kirakira, 0, 0);
				}
			})
			, Actions.run(new Runnable() {
				@Override
				public void run() {
					mainComponent.setScale(0.750f, 0.750f);
					mainComponent.setVisible(true);
					rootStage.seManager.play("se/success3.mp3");
				}
			})
		);
		contentLayer.addActor(curtainAnimation);
		PositionUtil.setCenter(curtainAnimation, 0, 0);
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LEVELUP);

		/* クエスト開放ＤＢ保存 */
		QuestHolder questHolder = QuestHolder.INSTANCE;
		// Lets the quest button start blinking at most once, even when several quests unlock at
		// this level; every matching quest is still added.
		boolean badgeIsOK = false;
		for (Quest quest : questHolder.findAll().select(new Predicate<Quest>() {
			@Override
			public boolean evaluate(Quest candidate) {
				// Reads coreData.lv at dispose time, so the filter sees whatever level
				// updateSaveData left in the save data.
				return candidate.unlocked_lv == rootStage.gameData.coreData.lv;
			}
		})) {
			if (!badgeIsOK) {
				/* 任務する状態ございり場合、バッジ出す */
				if (farmScene.iconLayer.getMode() == IconLayer.Mode.FARM) {
					farmScene.iconLayer.farmIconLayer.questButton.setBlink(true);
				}
				badgeIsOK = true;
			}
			QuestManager.addNewQuest(rootStage.gameData, quest.id);
		}

		ReviewManager.check(rootStage);

		final long now = System.currentTimeMillis();
		// When EventManager reports a level-triggered event at this time, an EventScene is queued.
		if (EventManager.checkLvUp(rootStage.gameData, now)) {
			EventScene eventScene = new EventScene(rootStage, farmScene);
			eventScene.showQueue();
		}

		// ウェルカムパッケージのお知らせダイアログ
		if (welcomePackageUnlocked) {
			WelcomePackageAnnounceDialog
				welcomePackageAnnounceDialog = new WelcomePackageAnnounceDialog(rootStage, farmScene);
			welcomePackageAnnounceDialog.showQueue();
		}
	}

	@Override
	protected boolean onBack() {
		return false;
	}

	@Override
	public void run() {
		// During the tutorial, taps are ignored unless tutorial_progress is 63; at 63 the story
		// advances before the level-up is applied.
		if (farmScene.isTutorial() && rootStage.gameData.coreData.tutorial_progress != 63) return;

		if (rootStage.gameData.coreData.tutorial_progress == 63) {
			farmScene.storyManager.nextAction();
		}

		Logger.debug("受け取るボタンタップ");
		// The level is looked up before the save data changes, and its required_xp is passed to
		// addXp as a negative amount, e.g. -500 for a level that needs 500.
		final Level level = LevelHolder.INSTANCE.findById(levelUp.getLevel());
		updateSaveData();

		farmScene.mainStatus.addXp(-level.required_xp);

		farmScene.farmLayer.refresh();

		// Each effect target that carries a Reward gets its centre converted to stage coordinates,
		// e.g. an 80x40 actor starts from local (40,20). The reward effect starts there, and other
		// reward types show nothing.
		for (Actor actor : mainComponent.getEffectTarget()) {
			if (!(actor.getUserObject() instanceof Reward)) continue;
			Vector2 localPos = new Vector2(actor.getWidth() / 2, actor.getHeight() / 2);
			actor.localToStageCoordinates(localPos);
			Reward reward = (Reward) actor.getUserObject();
			switch (reward.getType()) {
			case 1: // ruby
				rootStage.effectLayer.showGetRuby(farmScene, reward.getAmount(), (int) localPos.x, (int) localPos.y, 0f);
				break;
			case 3: // item
				rootStage.effectLayer.showGetItem(farmScene, reward.getId(), reward.getAmount(), localPos.x, localPos.y, 0f);
				break;
			default:
				break;
			}
		}
		// Uses new_decos after updateSaveData has refreshed the unlocked decos, so the badge count
		// includes this level's unlocks.
		farmScene.iconLayer.showShopBadge(rootStage.gameData.userData.new_decos.size());

		// If the level grants hateke, the shop's storage tab is preselected for the next shop
		// visit.
		if (level.given_hateke > 0) {
			rootStage.gameData.sessionData.shopTab = ShopTabModel.TabType.storage.index;
		}
		this.closeScene();
	}

	/**
	 * Runs in a fixed order: new decos, the level-up itself, the story, the platform check and
	 * then the welcome-package unlock check read later by dispose.
	 */
	private void updateSaveData() {
		HomeDataManager.updateUnlockedNewDecos(rootStage.gameData, levelUp.getLevel());
		UserDataManager.lvUp(rootStage.gameData, levelUp.getLevel());
		processStory();

		rootStage.getEnvironment().getPlatformServiceManager().enableCheck();
		welcomePackageUnlocked = WelcomePackageManager.checkUnlock(rootStage.gameData);
	}

	private void processStory() {
		new LevelUpStoryDispatcher(farmScene).dispatch(levelUp.getLevel());
	}

	@Override
	public void onShowAnimationComplete() {
		// At tutorial_progress 60, blocks touches on the scene, waits one second, advances the
		// story and then re-enables touches.
		if (rootStage.gameData.coreData.tutorial_progress == 60) {
			this.setTouchable(Touchable.disabled);
			this.addAction(Actions.sequence(
				Actions.delay(1, Actions.run(new Runnable() {
					@Override
					public void run() {
						farmScene.storyManager.next();
					}
				}))
				, Actions.touchable(Touchable.enabled))
			);
		}
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		farmScene.mainStatus.showXp = true;
	}
}
