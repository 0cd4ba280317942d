/*
 * Fetches the gacha list from the server and runs gacha draws, then keeps the player's gacha
 * bookkeeping in step with the results. Each network call builds a request from GameData, posts it
 * through the ConnectionManager and reports back through a GachaCallback. A successful draw
 * refreshes the session gacha list and receives coupons before handing the drawn items to the
 * caller. The session list also drives the start-of-game announcement checks. Those checks compare
 * a per-gacha stored day value against today's value. Every method that changes user data sets
 * sessionData.isModifySaveData so that the save is written later.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.HttpClient;
import com.quatera.school.api.gacha.GachaList;
import com.quatera.school.api.gacha.GachaRun;
import com.quatera.school.api.gacha.model.Gacha;
import com.quatera.school.api.gacha.model.GachaListReq;
import com.quatera.school.api.gacha.model.GachaListRes;
import com.quatera.school.api.gacha.model.GachaRunReq;
import com.quatera.school.api.gacha.model.GachaRunRes;
import com.quatera.school.api.gacha.model.Item;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.ConnectionManager;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.gacha.GachaLogic;
import com.quatera.school.scene.gacha.model.GachaType;

import java.io.IOException;
import java.util.Comparator;
import java.util.Set;
import java.util.TimeZone;

public class GachaDataManager {
	public static void fetchGachaList(RootStage rootStage, ConnectionManager connectionManager, GachaCallback<Array<Gacha>> gachaCallback) {
		GameData gameData = rootStage.gameData;
		GachaListReq req = new GachaListReq();
		req.code = gameData.coreData.code;
		req.uuid = gameData.localSaveData.uuid;
		req.targetType = rootStage.environment.getOS();
		req.clientVersion = rootStage.environment.getAppVersion();

		// The anonymous subclass connects the response to local state: the list is stored and
		// sorted first, so the session list is already current when the caller's callback runs.
		GachaList request = new GachaList("https://app.example/c/gacha/list", req, gameData.sessionData) {
			@Override
			public void onSuccess(GachaListRes res) {
				super.onSuccess(res);

				updateGachaList(gameData, res.rouletteList);

				gachaCallback.onSuccess(Array.with(res.rouletteList));
			}

			@Override
			public void onFailure(int status, byte[] data) {
				super.onFailure(status, data);

				// Failures pass null instead of a partial list, so callers must check the status
				// and not the argument.
				gachaCallback.onFailure(status, null);
			}
		};

		connectionManager.post(request);
	}

	/**
	 * Replaces the session list with the server's list, sorted by ascending priority, then drops
	 * any known gacha id that the server no longer lists. Example: with known ids {a, b} and a
	 * server list of {b, c}, only a is removed; c is added to the known ids only later, through
	 * checkShownGacha.
	 */
	static void updateGachaList(GameData gameData, Gacha[] gachas) {
		gameData.sessionData.gachaList.clear();
		gameData.sessionData.gachaList.addAll(gachas);
		Logger.debug("GachaList:" + gameData.sessionData.gachaList.toString());
		gameData.sessionData.gachaList.sort(new Comparator<Gacha>() {
			@Override
			public int compare(Gacha o1, Gacha o2) {
				return o1.priority - o2.priority;
			}
		});

		//未知ガチャリスト削除
		String[] data = gameData.userData.gacha_data.known_gachas.toArray(new String[0]);

		for (String gachaId : data) {
			if (!containsId(gachaId, gachas)) {
				gameData.userData.gacha_data.known_gachas.remove(gachaId);
				// The dirty flag is set only when something is actually removed, so a refresh that
				// changes nothing does not trigger a save.
				gameData.sessionData.isModifySaveData = true;
			}
		}

	}

	private static boolean containsId(String gachaId, Gacha[] gachaList) {
		for (Gacha gacha : gachaList) {
			if (gachaId.equals(gacha.id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Charges the cost locally and records the draw count before anything is sent. An unsupported
	 * gacha type fails with Integer.MIN_VALUE and returns before any charge is made.
	 */
	public static void runGacha(RootStage rootStage, final FarmScene farmScene, GachaRunInformation info, final GachaCallback<Array<Item>> gachaCallback) {
		final int cost = info.getCost();

		ApiCause.CauseType causeType;
		switch (info.gachaType){
			case ROOM_DECO:
				causeType = ApiCause.CauseType.ROULETTE_ROOM_DECO;
				break;
			case FARM_DECO:
				causeType = ApiCause.CauseType.ROULETTE_FARM_DECO;
				break;
			case CHARA:
				causeType = ApiCause.CauseType.ROULETTE_SEARCH_CHARA;
				break;
			default:
				gachaCallback.onFailure(Integer.MIN_VALUE, null);
				return;
		}
		ApiCause apiCause = new ApiCause(causeType, "roulette_id=" + info.gachaId);
		apiCause.id = info.gachaId;

		// Payment and the count update happen before createGachaRunRequest, so any change they
		// make to gameData is included in the userData snapshot sent with the request.
		info.costType.pay(rootStage.gameData, cost, apiCause);
		CollectionManager.addGachaCount(rootStage.gameData, info.gachaType, info.count);

		// Stamped before the request is built, so the CoreData copy taken there carries this
		// device time.
		rootStage.gameData.coreData.device_time = System.currentTimeMillis();

		GachaRunReq req;
		try {
			req = createGachaRunRequest(rootStage, info);
		} catch (IllegalArgumentException e) {
			Logger.debug("Failed to run gacha : gachaId = " + info.gachaId, e);
			gachaCallback.onFailure(Integer.MIN_VALUE, null);
			return;
		}

		// The URL comes from the cost type, so each way of paying posts to its own endpoint.
		GachaRun action = new GachaRun(info.costType.getUrl(), req, rootStage.gameData.sessionData) {
			private boolean error = false;

			@Override
			public HttpClient.ResultState getResultState() {
				HttpClient.ResultState result = super.getResultState();
				// Folds the local error flag into the network-error state, so a request whose
				// onFailure has run reports as a network error even if the base state did not.
				return new HttpClient.ResultState(result.isNetworkError() || error, result.getMaintenanceRes(), result.isRetry(), result.getRetryCount());
			}

			@Override
			public void onSuccess(GachaRunRes res) {
				super.onSuccess(res);
				// The on-screen ruby counter is reduced here, only after the server has accepted
				// the draw, while the stored balance was already charged by pay.
				farmScene.mainStatus.addRuby(-cost);
				receiveFromInbox(rootStage, farmScene, res, gachaCallback);
			}

			@Override
			public void onFailure(int status, byte[] data) {
				super.onFailure(status, data);
				error = true;
				gachaCallback.onFailure(status, null);
			}
		};
		rootStage.connectionManager.post(action);
	}

	/**
	 * Builds the run request, with the user data serialized by Jackson and the tile data
	 * serialized by the save manager. Each is UTF-8 encoded and then zlib-compressed. Any
	 * IOException is rethrown as IllegalArgumentException, which runGacha turns into a failure
	 * callback.
	 */
	private static GachaRunReq createGachaRunRequest(RootStage rootStage, GachaRunInformation info) {
		GachaRunReq gachaRunReq = new GachaRunReq();
		gachaRunReq.code = rootStage.gameData.coreData.code;
		gachaRunReq.uuid = rootStage.gameData.localSaveData.uuid;
		gachaRunReq.rouletteId = info.gachaId;
		gachaRunReq.count = info.count;
		gachaRunReq.clientVersion = rootStage.environment.getAppVersion();
		gachaRunReq.targetType = rootStage.environment.getOS();
		gachaRunReq.coreData = new CoreData(rootStage.gameData.coreData);

		ObjectMapper mapper = new ObjectMapper();
		try {
			// save_version is set on the live userData before it is serialized, so the uploaded
			// data and the local data both carry the current app version.
			rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
			gachaRunReq.userData = ZlibUtils.deflate(mapper.writeValueAsString(rootStage.gameData.userData).getBytes(ApiConstants.UTF8));
		} catch (IOException e) {
			Logger.debug("userData parse error:", e);
			throw new IllegalArgumentException(e);
		}

		try {
			gachaRunReq.tiles = ZlibUtils.deflate(rootStage.saveDataManager.tileDataToJson(rootStage.gameData.tiles).getBytes(ApiConstants.UTF8));
		} catch (IOException e) {
			Logger.debug("tiles parse error:", e);
			throw new IllegalArgumentException(e);
		}
		gachaRunReq.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
		return gachaRunReq;
	}

	/**
	 * Continues on the game thread because it changes shared game state. The gacha list is
	 * refreshed from the run response first. Then every returned coupon is received, and only
	 * after that does the caller get the drawn items. A coupon failure is reported as
	 * Integer.MIN_VALUE.
	 */
	static void receiveFromInbox(final RootStage rootStage, final FarmScene farmScene, final GachaRunRes res, final GachaCallback<Array<Item>> callback) {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				GachaDataManager.updateGachaList(rootStage.gameData, res.rouletteList);
				InfoManager.receiveAll(rootStage, farmScene, res.coupons, new InfoManager.InfoCallback() {
					@Override
					public void onSuccess() {
						callback.onSuccess(new Array<>(res.items));
					}

					@Override
					public void onFailure() {
						callback.onFailure(Integer.MIN_VALUE, null);
					}
				});
			}
		});
	}

	/**
	 * Marks each given id as known. An id repeated in the input is added only once, because the
	 * second occurrence passes the contains check.
	 */
	public static void checkShownGacha(GameData gameData, String[] gachaIds) {
		for (String id : gachaIds) {
			if (!gameData.userData.gacha_data.known_gachas.contains(id)) {
				gameData.userData.gacha_data.known_gachas.add(id);
				gameData.sessionData.isModifySaveData = true;
			}
		}
	}

	/**
	 * ガチャをゲームスタートガチャとして通知するかを決定する。
	 */
	public static void updateAnnouncement(GameData gameData, String gachaId, boolean result, int now) {
		// The dirty flag is set even when result is false and no entry exists to remove.
		gameData.sessionData.isModifySaveData = true;

		if (!result) {
			Logger.debug("delete announcement/gachaId=" + gachaId);
			gameData.userData.gacha_data.game_start_gacha_announcement_date.remove(gachaId);
			return;
		}

		Logger.debug("set announcement/gachaId=" + gachaId + "/now=" + now);
		// Stores today's value, which makes isAllowedToAnnounce reject this gacha for the rest of
		// the same day.
		gameData.userData.gacha_data.game_start_gacha_announcement_date.put(gachaId, now);
	}

	/**
	 * Returns an empty array unless gacha is enabled and story progress for id 19 equals 100.
	 * Otherwise it returns the gachas in session order that have not been announced today.
	 */
	public static Array<Gacha> getAnnouncementTargetGachas(GameData gameData, TimeZone timeZone) {
		Array<Gacha> result = new Array<>();

		if (!GachaLogic.isEnabled(gameData))
			return result;

		if (UserDataManager.getStoryProgress(gameData, 19) != 100)
			return result;

		int now = DatetimeUtils.formatDateInt(timeZone, System.currentTimeMillis());
		for (Gacha gacha : gameData.sessionData.gachaList) {
			if (isAllowedToAnnounce(gameData, gacha.id, now))
				result.add(gacha);
		}

		return result;
	}

	private static boolean isAllowedToAnnounce(GameData gameData, String gachaId, int now) {
		Integer date = gameData.userData.gacha_data.game_start_gacha_announcement_date.get(gachaId);

		if (date == null)
			return true;

		// Compares for equality only: any stored value other than today's value allows the
		// announcement again, whether it is older or newer.
		return date.intValue() != now;
	}

	public static class GachaRunInformation {
		final String gachaId;
		final CostType costType;
		final int unit;
		final int count;
		final GachaType gachaType;

		public GachaRunInformation(String gachaId, CostType costType, int unit, int count, GachaType gachaType) {
			this.gachaId = gachaId;
			this.costType = costType;
			this.unit = unit;
			this.count = count;
			this.gachaType = gachaType;
		}

		/**
		 * Every draw of two or more costs one unit less than its count. Example: with a unit of
		 * 50, ten draws cost 9 × 50 = 450, one draw costs 50 and zero draws cost 0.
		 */
		public int getCost() {
			int priceCount;
			if (count >= 2) {
				priceCount = count - 1;
			} else {
				priceCount = count;
			}
			return priceCount * unit;
		}
	}

	/**
	 * Both callbacks receive the same type T. In this file onFailure always receives null as the
	 * argument.
	 */
	public static interface GachaCallback<T> {
		void onSuccess(T args);
		void onFailure(int status, T arg);
	}

	public static enum CostType {
		DIA {
			@Override
			protected void pay(GameData gameData, int amount, ApiCause apiCause) {
				UserDataManager.addRuby(gameData, -amount, apiCause);
			}

			@Override
			protected String getUrl() {
				return "https://app.example/c/gacha/run";
			}
		},
		TICKET {
			@Override
			protected void pay(GameData gameData, int amount, ApiCause apiCause) {
				throw new RuntimeException("A ticket gacha is not supported yet.");
			}

			@Override
			protected String getUrl() {
				return "https://app.example/c/gacha/run/ticket";
			}
		};

		protected abstract void pay(GameData gameData, int amount, ApiCause apiCause);

		protected abstract String getUrl();
	}
}
