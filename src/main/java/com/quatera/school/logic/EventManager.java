package com.quatera.school.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.OnMemoryDownloader;
import com.quatera.school.api.event.Event;
import com.quatera.school.api.event.model.EventReq;
import com.quatera.school.api.event.model.EventRes;
import com.quatera.school.api.event.model.Goal;
import com.quatera.school.entity.EventData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;

import java.util.concurrent.TimeUnit;

/**
 * The limited-time event: the server's definition in sessionData.eventData (dates in seconds,
 * goals in ascending order) and the player's progress in userData.event_data.
 */
public class EventManager {

	/**
	 * Called by EventModel: onFinish when the reward step starts, setCollectionPurchased when a
	 * reward completes a collection entry.
	 */
	public interface EventCallback {
		void setCollectionPurchased();

		void onFinish();
	}

	/**
	 * What the event boosts. NONE when there is no event or the server sends an unknown type.
	 */
	public enum EventType {
		TRAVEL_SHELL,
		TRAVEL_RUBY,
		TRAVEL_HEART,
		NONE
	}

	// Values of EventRes.type
	private static final int TYPE_TRAVEL_SHELL = 1;
	private static final int TYPE_TRAVEL_RUBY = 2;
	private static final int TYPE_TRAVEL_HEART = 3;

	private EventManager() {
	}

	/**
	 * Fetches the current event. The response is stored on the game thread before onSuccess runs;
	 * progress starts over when the event id changed.
	 */
	public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
		final EventReq req = new EventReq();
		req.targetType = rootStage.environment.getOS();
		req.clientVersion = rootStage.environment.getAppVersion();
		req.code = rootStage.gameData.coreData.code;
		req.uuid = rootStage.gameData.localSaveData.uuid;
		Event event = new Event("https://api.example/c/event/event", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final EventRes response) {
				super.onSuccess(response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						final GameData gameData = rootStage.gameData;
						gameData.sessionData.eventData = response;
						if (!equalsId(gameData.userData.event_data.id, response.id)) {
							Logger.debug("EventManager: new event " + response.id);
							final EventData eventData = new EventData();
							eventData.id = response.id;
							gameData.userData.event_data = eventData;
							gameData.sessionData.isModifySaveData = true;
						}
						onSuccess.run();
					}
				});
			}

			@Override
			public void onFailure(int state, byte[] res) {
				super.onFailure(state, res);
				onFailure.run();
			}
		};
		rootStage.connectionManager.post(event);
	}

	/**
	 * Downloads the banner of the current event in the session language into
	 * sessionData.eventImage. A failure leaves it null, so EventScene shows the default banner.
	 */
	public static void download(final RootStage rootStage) {
		final EventRes eventData = rootStage.gameData.sessionData.eventData;
		if (!hasEvent(rootStage.gameData)) {
			return;
		}
		final String url = eventData.getImgUrl(rootStage.gameData.sessionData.lang);
		if (!HttpUtil.isValidUrl(url)) {
			return;
		}
		OnMemoryDownloader downloader = new OnMemoryDownloader(url) {
			@Override
			public void onSuccess(final byte[] bytes) {
				if (bytes == null || bytes.length == 0) {
					onFailure(-1001, null);
					return;
				}
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.sessionData.eventImage = bytes;
					}
				});
			}

			@Override
			public void onFailure(final int state, byte[] bytes) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug(String.format("Failed to download event image. from %s status:%d", url, state));
						rootStage.gameData.sessionData.eventImage = null;
					}
				});
			}
		};
		rootStage.connectionManager.post(downloader);
	}

	public static EventType getCurrentEventType(GameData gameData) {
		switch (gameData.sessionData.eventData.type) {
			case TYPE_TRAVEL_SHELL:
				return EventType.TRAVEL_SHELL;
			case TYPE_TRAVEL_RUBY:
				return EventType.TRAVEL_RUBY;
			case TYPE_TRAVEL_HEART:
				return EventType.TRAVEL_HEART;
			default:
				return EventType.NONE;
		}
	}

	public static boolean isHeartEvent(GameData gameData) {
		return getCurrentEventType(gameData) == EventType.TRAVEL_HEART;
	}

	/**
	 * An event exists, now (ms) lies within its dates (both ends included), the tutorial is done
	 * and the player has reached Setting.event_unlock_lv.
	 */
	public static boolean isEventEnabled(GameData gameData, long now) {
		if (!hasEvent(gameData)) {
			return false;
		}
		if (gameData.coreData.tutorial_progress < 100) {
			return false;
		}
		if (gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().event_unlock_lv) {
			return false;
		}
		final EventRes eventData = gameData.sessionData.eventData;
		return TimeUnit.SECONDS.toMillis(eventData.startDate) <= now && now <= TimeUnit.SECONDS.toMillis(eventData.endDate);
	}

	/**
	 * True right after the level-up that unlocks a running event.
	 */
	public static boolean checkLvUp(GameData gameData, long now) {
		return gameData.coreData.lv == SettingHolder.INSTANCE.getSetting().event_unlock_lv && isEventEnabled(gameData, now);
	}

	public static boolean isEventDisplayed(GameData gameData) {
		return gameData.userData.event_data.isDisplayed;
	}

	public static void setEventDisplayed(GameData gameData) {
		gameData.userData.event_data.isDisplayed = true;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Goals not yet completed that progress + point reaches, in list order. Called before the
	 * point is added to the progress.
	 */
	public static Array<Goal> getAchievedGoals(GameData gameData, int point) {
		final Array<Goal> result = new Array<>();
		final Goal[] goalList = gameData.sessionData.eventData.goalList;
		if (goalList == null) {
			return result;
		}
		final EventData eventData = gameData.userData.event_data;
		final int progress = eventData.progress + point;
		for (Goal goal : goalList) {
			if (eventData.completed_goal < goal.goal && goal.goal <= progress) {
				result.add(goal);
			}
		}
		return result;
	}

	public static boolean canAchieveGoal(GameData gameData, int point) {
		return getAchievedGoals(gameData, point).size > 0;
	}

	/**
	 * The first goal above progress + point; the last goal once all are reached. Without goals
	 * it is progress + point.
	 */
	public static int getNextProgress(GameData gameData, int point) {
		final int progress = gameData.userData.event_data.progress + point;
		final Goal[] goalList = gameData.sessionData.eventData.goalList;
		if (goalList == null || goalList.length == 0) {
			return progress;
		}
		for (Goal goal : goalList) {
			if (progress < goal.goal) {
				return goal.goal;
			}
		}
		return goalList[goalList.length - 1].goal;
	}

	public static void incrementEventProgress(GameData gameData, int point) {
		gameData.userData.event_data.progress += point;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateCompletedGoal(GameData gameData, Goal goal) {
		gameData.userData.event_data.completed_goal = goal.goal;
		gameData.sessionData.isModifySaveData = true;
	}

	private static boolean hasEvent(GameData gameData) {
		final String id = gameData.sessionData.eventData.id;
		return id != null && !id.isEmpty();
	}

	private static boolean equalsId(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
