/*
 * Exercises EventManager's goal logic on a GameData built by gameData(), which gives the session's
 * event goals with the listed point values and leaves the player's progress to each test. values()
 * turns a returned Goal array into its point values for comparison. The main test follows the
 * reward step in order: collect the achieved goals, add the progress, then record each goal as
 * completed. After that step the save data is flagged as modified, and later queries skip the
 * goals already completed.
 */
package com.quatera.school.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.event.model.Goal;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.SessionData;
import com.quatera.school.entity.UserData;

import org.junit.Test;

public class EventManagerTest {

	private static GameData gameData(int... goals) {
		final GameData gameData = new GameData(new CoreData(), new UserData(), null, new SessionData(), null);
		gameData.sessionData.eventData.id = "event1";
		gameData.sessionData.eventData.goalList = new Goal[goals.length];
		for (int i = 0; i < goals.length; i++) {
			final Goal goal = new Goal();
			goal.goal = goals[i];
			gameData.sessionData.eventData.goalList[i] = goal;
		}
		return gameData;
	}

	private static int[] values(Array<Goal> goals) {
		final int[] values = new int[goals.size];
		for (int i = 0; i < goals.size; i++) {
			values[i] = goals.get(i).goal;
		}
		return values;
	}

	@Test
	public void goalsReachedByThePointsNotYetCompleted() {
		final GameData gameData = gameData(10, 20, 30);
		gameData.userData.event_data.progress = 5;

		// 5 + 4 = 9 falls short of the first goal at 10.
		assertFalse(EventManager.canAchieveGoal(gameData, 4));
		// Reaching a goal exactly counts.
		assertEquals(10, values(EventManager.getAchievedGoals(gameData, 5))[0]);
		// 5 + 17 = 22 passes 10 and 20 but not 30, so two goals are returned.
		assertEquals(2, values(EventManager.getAchievedGoals(gameData, 17)).length);

		// The reward step: progress first, then each goal is recorded as completed.
		final Array<Goal> achieved = EventManager.getAchievedGoals(gameData, 17);
		// Goals are collected before progress is added; afterwards progress would be 22, and 22 +
		// 17 would wrongly include the goal at 30.
		EventManager.incrementEventProgress(gameData, 17);
		for (Goal goal : achieved) {
			EventManager.updateCompletedGoal(gameData, goal);
		}
		assertEquals(22, gameData.userData.event_data.progress);
		// completed_goal holds 20, the last goal recorded.
		assertEquals(20, gameData.userData.event_data.completed_goal);
		assertTrue(gameData.sessionData.isModifySaveData);
		// With progress at 22 and goals 10 and 20 completed, zero extra points reach no new goal.
		assertFalse(EventManager.canAchieveGoal(gameData, 0));
		// 22 + 8 = 30 reaches the last goal exactly, and the completed 10 and 20 come first no
		// longer.
		assertEquals(30, values(EventManager.getAchievedGoals(gameData, 8))[0]);
	}

	@Test
	public void nextProgressIsTheNextGoalOrTheLast() {
		final GameData gameData = gameData(10, 20, 30);
		gameData.userData.event_data.progress = 5;
		// Progress 5 plus 0 points points to 10; 5 + 5 = 10 reaches that goal, so the next is 20;
		// beyond every goal, the last one, 30, is returned.
		assertEquals(10, EventManager.getNextProgress(gameData, 0));
		assertEquals(20, EventManager.getNextProgress(gameData, 5));
		assertEquals(30, EventManager.getNextProgress(gameData, 100));
	}

	@Test
	public void eventTypeCodes() {
		final GameData gameData = gameData(10);
		// Type code 3 maps to TRAVEL_HEART, which counts as a heart event; 0 maps to NONE.
		gameData.sessionData.eventData.type = 3;
		assertEquals(EventManager.EventType.TRAVEL_HEART, EventManager.getCurrentEventType(gameData));
		assertTrue(EventManager.isHeartEvent(gameData));
		gameData.sessionData.eventData.type = 0;
		assertEquals(EventManager.EventType.NONE, EventManager.getCurrentEventType(gameData));
	}
}
