/*
 * Shows the quest list window opened from the farm's icon layer. It gathers every enabled quest,
 * sorts it by its orders value, turns each into a QuestDetailModel and shows them in a vertical
 * scroll pane with a close button. It also drives one tutorial step: at progress 40 the
 * constructor advances the story to 42, and at 42 init puts the story manager's arrow on the close
 * button. Closing clears the new-quest marks, and the back key does nothing until tutorial
 * progress reaches 100.
 */
package com.quatera.school.scene.quest;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.ScrollPaneV;
import com.quatera.school.component.dialog.RibbonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.Quest;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.quest.layout.QuestList;
import com.quatera.school.scene.quest.model.QuestDetailModel;

import java.util.Comparator;

public class QuestScene extends RibbonWindow {
	private static final int PREF_WIDTH = 800;
	private static final int PREF_HEIGHT = 500;
	public static final int SCROLL_WIDTH = 705;
	public static final int SCROLL_HEIGHT = 380;

	private final IconLayer iconLayer;
	public CloseButton closeButton;

	public QuestScene(RootStage rootStage, IconLayer iconLayer) {
		super(rootStage);
		this.iconLayer = iconLayer;

		// Moves tutorial step 40 to 42 by removing the current arrow and advancing the story; init
		// checks for 42 to place the next arrow.
		if (rootStage.gameData.coreData.tutorial_progress == 40) {
			iconLayer.farmScene.storyManager.removeArrow();
			iconLayer.farmScene.storyManager.nextAction();
			rootStage.gameData.coreData.tutorial_progress = 42;
		}

	}

	@Override
	protected void init(Group root) {
		super.init(root);

		final Group window = new Group();
		window.setSize(864, 564);
		root.addActor(window);
		PositionUtil.setCenter(window, 0, -20);

		// title
		final String quest = LocalizeHolder.INSTANCE.getText("pt_quest");
		title.setText(quest, 28, 0, ColorConstants.TEXT_RIBBON, -1);

		// 表示クエスト作成
		final Array<QuestDetailModel> questEntities = findQuests();

		// QuestList
		final QuestList questList = new QuestList(rootStage, questEntities);
		autoDisposables.add(questList);
		// QuestList is run as a Runnable after a 0.25 second delay, while the scroll pane around
		// it is built at once.
		addAction(Actions.delay(0.25f, Actions.run(questList)));
		final ScrollPaneV scrollPane = new ScrollPaneV(rootStage, questList);
		window.addActor(scrollPane);
		scrollPane.setSize(SCROLL_WIDTH, SCROLL_HEIGHT);
		PositionUtil.setCenter(scrollPane, -24, 0);
		scrollPane.setScale(0.93f);
		// Up and down arrows appear only when the list is taller than the pane; with the 564-high
		// window each sits 564 / 3 * 0.93 ≈ 174.8 above or below the window centre.
		if (scrollPane.getHeight() < questList.getHeight()) {
			final AtlasImage[] arrows = scrollPane.getAtlasImageArrows();
			arrows[0].setScale(0.5f);
			window.addActor(arrows[0]);
			PositionUtil.setCenter(arrows[0],0, window.getHeight() / 3 * 0.93f);
			arrows[1].setScale(0.5f);
			window.addActor(arrows[1]);
			PositionUtil.setCenter(arrows[1],0, -window.getHeight() / 3 * 0.93f);
		}
		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				QuestScene.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.7f);
		root.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.center, 350, 190);

		// At tutorial step 42 an untouchable helper group carries the story arrow, so taps still
		// reach the close button. The group is scaled 1.5 and rotated 180 degrees inside the
		// button.
		if (rootStage.gameData.coreData.tutorial_progress == 42){
			Group group2 = new Group();
			group2.setTouchable(Touchable.disabled);
			group2.setSize(closeButton.getWidth(),closeButton.getHeight());
			closeButton.addActor(group2);
			group2.setScale(1.5f);
			PositionUtil.setCenter(group2,0,0);
			group2.setRotation(180f);
			iconLayer.farmScene.storyManager.addArrow(group2);
			iconLayer.farmScene.storyManager.currentArrow.setPosition(90,100,Align.bottom);
		}

	}


	private Array<QuestDetailModel> findQuests() {
		final Array<Quest> quests = QuestManager.enableAllQuest(rootStage.gameData);
		// 並び替え
		quests.sort(new Comparator<Quest>() {
			@Override
			public int compare(Quest quest1, Quest quest2) {
				// Sorts ascending by orders: for orders 3 and 1 the result is 2, so the quest with
				// orders 1 comes first.
				return quest1.orders - quest2.orders;
			}
		});
		// QuestDetailModelに変換
		final Array<QuestDetailModel> results = new Array<QuestDetailModel>(quests.size);
		for (final Quest quest : quests) {
			// The fourth argument is false for every listed quest; name and hint are resolved in
			// the session language.
			results.add(new QuestDetailModel(quest.id,
					quest.getName(rootStage.gameData.sessionData.lang),
					quest.getHint(rootStage.gameData.sessionData.lang),
					false,
					quest.reward_xp,
					quest.reward_shell));
		}
		return results;
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// Runs after the window closes, so the quests shown here lose their new mark.
		QuestManager.clearNewQuest(rootStage.gameData);
	}

	@Override
	protected boolean onBack() {
		// Until the tutorial reaches 100 the back key is refused and the window stays open.
		if (rootStage.gameData.coreData.tutorial_progress < 100) {
			return false;
		}
		return super.onBack();
	}

}
