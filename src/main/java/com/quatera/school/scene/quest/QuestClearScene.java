/*
 * Shows the clear animation for one quest over the farm and applies its rewards. The constructor
 * resolves the quest by id. init builds a QuestClearPane whose onShow callback records the clear
 * and plays the XP and shell effects, and whose onHide callback restores the farm icon buttons and
 * closes the scene. Closing then registers the quests this clear unlocks, and disposal queues the
 * ranking event scene when a milestone is complete.
 */
package com.quatera.school.scene.quest;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.entity.staticdata.Quest;
import com.quatera.school.entity.staticdata.QuestHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.quest.layout.QuestClearPane;
import com.quatera.school.scene.quest.model.QuestDetailModel;
import com.quatera.school.scene.ranking.RankingEventScene;

public class QuestClearScene extends SceneObject {
	private final Quest quest;
	private final FarmScene farmScene;

	public QuestClearScene(RootStage rootStage, FarmScene farmScene, final int quest_id) {
		super(rootStage);
		// The quest is looked up once here, so the reward amounts in apply and the id used for
		// unlocking in closeScene come from the same record.
		this.quest = QuestHolder.INSTANCE.findById(quest_id);
		this.farmScene = farmScene;
	}

	@Override
	protected void init(final Group root) {
		// Taps on the scene are disabled, so the pane's own action sequence is what ends the
		// animation.
		setTouchable(Touchable.disabled);

		final QuestDetailModel questDetail = QuestDetailModel.create(rootStage, quest);
		final QuestClearPane questPane = new QuestClearPane(rootStage, questDetail) {
			@Override
			public void onShow(QuestDetailModel questDetail) {
				QuestClearScene.this.apply(questDetail);
			}

			@Override
			public void onHide(QuestDetailModel questDetail) {
				farmScene.iconLayer.showButtons(true);
				QuestClearScene.this.closeScene();
			}
		};
		autoDisposables.add(questPane);
		questPane.setScale(0.7f);
		root.addActor(questPane);
		PositionUtil.setAnchor(questPane, Align.top, 0, 300);
		// Farm buttons stay hidden while the pane plays; onHide and onBack show them again.
		farmScene.iconLayer.showButtons(false);
	}

	@Override
	protected boolean onBack() {
		// During the tutorial the back key leaves the scene open and the farm buttons hidden.
		if (farmScene.isTutorial() == true) return false;
		super.onBack();
		farmScene.iconLayer.showButtons(true);
		return true;
	}

	@Override
	protected void dispose() {
		final long now = System.currentTimeMillis();
		if (RankingEventManager.isCompleteMilestone(rootStage.gameData, now) == true) {
			new RankingEventScene(rootStage, farmScene, RankingEventManager.RankingEventStatus.EVENT).showQueue();
		}
	}

	@Override
	public void closeScene() {
		super.closeScene();

		// Each quest whose unlock depends on this quest id is added as a new quest after the scene
		// closes.
		for (final Quest unlockedQuest : QuestManager.unlockedByQuestId(rootStage.gameData, quest.id)) {
			QuestManager.addNewQuest(rootStage.gameData, unlockedQuest.id);
		}
	}

	private void apply(QuestDetailModel questDetail) {
		// The effects share a point 40 above screen centre and differ only in the last argument, 0
		// for XP and 1 for shells.
		QuestManager.questClear(rootStage.gameData, questDetail.getId());
		rootStage.effectLayer.showGetXp(farmScene, quest.reward_xp, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 0f);
		rootStage.effectLayer.showGetShell(farmScene, quest.reward_shell, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 1f);
	}
}
