package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.quatera.school.FarmJobsTest.settle;

import com.badlogic.gdx.graphics.Color;
import com.quatera.school.api.event.model.Goal;
import com.quatera.school.entity.GameData;
import com.quatera.school.scene.event.EventScene;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.travel.TravelScene;

import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The travel event's goals, reached by the points of trips to the destination that carries the
 * event, as a player plays them once events are open.
 */
@RunWith(RobolectricTestRunner.class)
public class EventGoalTest {
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void tripsToTheEventDestinationReachTheFirstGoalWhoseRewardIsReceivedAndShown() throws Exception {
        final FarmScene farm = RankingEventAndWarehouseTest.farmAtEventLevel(game);
        final GameData gameData = game.rootStage().gameData;
        settle(game, farm);
        final Goal first = gameData.sessionData.eventData.goalList[0];
        final int shell = gameData.coreData.shell;
        final int rankingPoint = gameData.userData.ranking_event_data.point;
        // One trip brings the first goal's point: every trip gives at least 1.
        final TravelScene travel = TravelPartyMenuTest.openTravel(game, farm);
        final int eventIndex = gameData.userData.travel_data.event_index;
        assertTrue("the event on a destination", eventIndex >= 0);
        final Set<String> seen = TravelPartyMenuTest.travel(game, farm, travel, eventIndex);
        // The scene of the event fills its meter and hands the goal's reward over.
        assertTrue(seen.toString(), seen.contains("EventScene") && seen.contains("ReceiveDialog"));
        assertEquals(first.goal, gameData.userData.event_data.completed_goal);
        assertTrue(gameData.userData.event_data.progress >= first.goal);
        assertTrue(gameData.coreData.shell >= shell + first.rewardValue);
        // The ranking event counts the same points.
        assertEquals(rankingPoint + gameData.userData.event_data.progress, gameData.userData.ranking_event_data.point);

        // The event's button shows the goal reached.
        settle(game, farm);
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.eventButton);
        final EventScene scene = game.awaitTop(EventScene.class, 10);
        assertEquals(Color.GRAY, scene.model.getGoalTextColor(first));
    }
}
