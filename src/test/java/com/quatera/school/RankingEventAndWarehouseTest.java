package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.quatera.school.FarmJobsTest.settle;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.scene.event.EventScene;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.ranking.MilestoneRewardDialog;
import com.quatera.school.scene.ranking.RankingEventScene;
import com.quatera.school.scene.ranking.RankingRewardDialog;
import com.quatera.school.scene.ranking.TabButton;
import com.quatera.school.scene.ranking.tab.RankingListTabObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ranking event, the event, the warehouse, the recycle shop and the ticket trade, used as a
 * player uses them once the first tutorial is done.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingEventAndWarehouseTest {
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    /**
     * The farm of a player who played the tutorial and, by the next start, reached the level at
     * which events open (the server's copy is moved up: the XP takes days of play).
     */
    private FarmScene farmAtEventLevel() throws Exception {
        game.start();
        final FarmScene firstFarm = NewPlayerTest.startNewGame(game);
        NewPlayerTest.playTutorial(game, () -> game.rootStage().gameData.coreData.tutorial_progress >= 100 && !firstFarm.storyManager.isActive());
        final String code = game.rootStage().gameData.localSaveData.code;
        game.pause();
        final CoreData saved = game.await("the save on pause", 10, () -> game.server.savedCoreData(code).tutorial_progress == 100 ? game.server.savedCoreData(code) : null);
        saved.lv = SettingHolder.INSTANCE.getSetting().event_unlock_lv;
        saved.xp = LevelHolder.INSTANCE.findById(saved.lv).required_xp;
        game.stop();
        game.launch();
        NewPlayerTest.tapTitle(game);
        return game.await("the farm", 60, () -> GameHarness.find(game.rootStage().rootLayer, FarmScene.class));
    }

    /** The automatic pop-ups after the tutorial are closed with back until one of the type shows. */
    private <T extends SceneObject> T popUp(Class<T> type) {
        return game.await(type.getSimpleName() + " popped up", 60, () -> {
            if (type.isInstance(game.top()) && !game.rootStage().blockLayer.isVisible()) {
                return type.cast(game.top());
            }
            if (!game.rootStage().fadeLayer.isVisible() && !game.rootStage().blockLayer.isVisible() && game.top() != null
                    && !(game.top() instanceof FarmScene) && !type.isInstance(game.top())) {
                game.controller.get().onBackPressed();
            }
            return null;
        });
    }

    @Test
    public void theRankingEventPopsUpWithTheRankersAMilestoneIsReceivedAndTheFarmButtonsOpenItAndTheEvent() throws Exception {
        final FarmScene farm = farmAtEventLevel();
        final GameData gameData = game.rootStage().gameData;
        final String code = gameData.localSaveData.code;
        // The pop-up comes with the rank and the rankers the server counts from the saves.
        final RankingEventScene scene = popUp(RankingEventScene.class);
        assertEquals(RankingEventManager.RankingEventStatus.EVENT, scene.rankingEventStatus);
        assertEquals(1, gameData.sessionData.rankingEventRank);
        assertEquals(code, gameData.sessionData.rankers[0].code);
        assertEquals(code, gameData.sessionData.rankersFriend[0].code);
        assertEquals(code, gameData.sessionData.rankersBorder[0].code);
        for (TabButton tab : GameHarness.<TabButton[]>field(scene, "tabButtons")) {
            game.tapWhenReachable(tab);
            assertTrue(tab.getTabContent().isVisible());
            if (tab.getTabContent() instanceof RankingListTabObject) {
                assertEquals(1, GameHarness.<Group>field(tab.getTabContent(), "listGroup").getChildren().size);
            }
        }
        game.controller.get().onBackPressed();
        game.await("the scene closed", 5, () -> game.top() != scene);

        // The shells of a quest cleared next complete the first milestone (shells): the scene opens
        // again and hands its reward over.
        final int shell = gameData.coreData.shell;
        final MilestoneRewardDialog reward = popUp(MilestoneRewardDialog.class);
        game.tapWhenReachable(GameHarness.find(reward, CommonSmallButton.class));
        game.await("the milestone reward", 10, () -> gameData.userData.ranking_event_data.reachedMilestone == 1);
        assertTrue(gameData.coreData.shell >= shell + 50);
        assertEquals(10, gameData.userData.ranking_event_data.point);
        assertEquals(2, gameData.userData.ranking_event_data.current_milestone);
        settle(game, farm);

        game.tapWhenReachable(farm.iconLayer.farmIconLayer.rankingButton);
        assertEquals(RankingEventManager.RankingEventStatus.EVENT, game.awaitTop(RankingEventScene.class, 10).rankingEventStatus);
        settle(game, farm);

        // The travel event of the same days opens from its own button.
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.eventButton);
        game.awaitTop(EventScene.class, 10);
        game.await("the event shown", 10, () -> !game.rootStage().blockLayer.isVisible());
        settle(game, farm);
    }

    @Test
    public void afterTheRankingEventTheResultShowsTheRankAndItsRewardGoesToTheInbox() throws Exception {
        farmAtEventLevel();
        final String code = game.rootStage().gameData.localSaveData.code;
        popUp(RankingEventScene.class);
        game.controller.get().onBackPressed();
        game.pause();

        // Next start, after the event: the farm button shows the result and the reward of rank 1.
        game.server.endRankingEvent();
        game.stop();
        game.launch();
        NewPlayerTest.tapTitle(game);
        final FarmScene farm = game.await("the farm", 60, () -> GameHarness.find(game.rootStage().rootLayer, FarmScene.class));
        final GameData gameData = game.rootStage().gameData;
        settle(game, farm);
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.rankingButton);
        final RankingEventScene scene = game.awaitTop(RankingEventScene.class, 10);
        assertEquals(RankingEventManager.RankingEventStatus.RESULT, scene.rankingEventStatus);
        assertEquals(1, gameData.sessionData.rankingEventRank);
        assertEquals(code, gameData.sessionData.rankers[0].code);
        final RankingRewardDialog reward = game.await("the reward of rank 1", 10, () -> GameHarness.find(game.rootStage().popupLayer, RankingRewardDialog.class));
        final int mails = gameData.sessionData.mailList.size;
        game.tapWhenReachable(GameHarness.find(reward, CommonSmallButton.class));
        game.await("the rewards in the inbox", 10, () -> gameData.sessionData.mailList.size == mails + 2);
        assertTrue(gameData.sessionData.rankingEventReceived);
    }
}
