/*
 * Keeps the player's save state in step between memory, an encrypted local file and the game
 * server. User data, tiles and home data go to JSON through one shared ObjectMapper and are
 * zlib-deflated for requests. New players go through beginGame: a begin request whose code and
 * uuid are stored locally, then a session request chained into login. Returning players call
 * loadSaveData, which starts at the session step; login rebuilds core data, user data, tiles and
 * session state from its response. sendSaveData and updateRubyInfo push modified state, and every
 * outcome reaches callers through SaveDataCallback.
 */
package com.quatera.school.framework;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.zafarkhaja.semver.Version;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.HttpClient;
import com.quatera.school.api.common.model.ErrorRes;
import com.quatera.school.api.user.GameBegin;
import com.quatera.school.api.user.Login;
import com.quatera.school.api.user.RubyInfo;
import com.quatera.school.api.user.SessionBegin;
import com.quatera.school.api.user.Update;
import com.quatera.school.api.user.model.GameBeginReq;
import com.quatera.school.api.user.model.GameBeginRes;
import com.quatera.school.api.user.model.LoginReq;
import com.quatera.school.api.user.model.LoginRes;
import com.quatera.school.api.user.model.RubyInfoReq;
import com.quatera.school.api.user.model.RubyInfoRes;
import com.quatera.school.api.user.model.SessionBeginReq;
import com.quatera.school.api.user.model.SessionBeginRes;
import com.quatera.school.api.user.model.UpdateReq;
import com.quatera.school.api.user.model.UpdateRes;
import com.quatera.school.component.dialog.ForceUpdateDialog;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.constant.Constants;
import com.quatera.school.entity.ApiDetail;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.HomeData;
import com.quatera.school.entity.LocalSaveData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.UserData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.logic.CryptoUtil;
import com.quatera.school.logic.InfoManager;
import com.quatera.school.logic.StorageUtil;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.logic.ZlibUtils;
import com.quatera.school.scene.ruby.UpdateNoRepeat;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DataFormatException;

/**
 * Stateless apart from the mapper, so all per-player state is read from and written to the
 * RootStage and GameData passed into each call.
 */
public class SaveDataManager {
  /**
   * Relative path used for both the primary file and, through StorageUtil's backup calls, its
   * backup copy.
   */
  private static final String LOCAL_SAVE_FILE_PATH = "save/savedata.dat";

  /**
   * Shared by every serialize and parse helper below; only login's failure handler builds its own
   * mapper for error bodies.
   */
  private final ObjectMapper objectMapper;

  /**
   * Appends while holding the list's own monitor, the same lock getApiDetailsCopy takes, so a
   * record added from another thread lands either in the current drained snapshot or in the next
   * one.
   */
  public static void addApiDetails(GameData gameData, ApiDetail detail) {
    synchronized (gameData.sessionData.apiDetails) {
      gameData.sessionData.apiDetails.add(detail);
    }
  }

  /**
   * Drains the pending list: snapshot and clear happen inside one lock, so each record is handed
   * to a single caller. The raw types come from toArray returning Object[], and Arrays.asList
   * gives a fixed-size list backed by that array.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static List<ApiDetail> getApiDetailsCopy(GameData gameData) {
    synchronized (gameData.sessionData.apiDetails) {
      Object[] details = gameData.sessionData.apiDetails.toArray();
      List copy = Arrays.asList(details);
      gameData.sessionData.apiDetails.clear();
      return copy;
    }
  }

  public SaveDataManager() {
    this.objectMapper = new ObjectMapper();
  }

  /**
   * Resets user data, rebuilds tiles from map data and serializes both before any network call, so
   * a conversion error reports -1 without contacting the server. On success the returned code and
   * uuid are saved locally with a backup, then session and login run.
   */
  public void beginGame(final RootStage rootStage, final SaveDataCallback callback) {
    UserDataManager.initUserData(rootStage.gameData);
    String tilesJson;
    try {
      TileUtil.initTileWithMapData(rootStage.gameData);
      tilesJson = this.tileDataToJson(rootStage.gameData.tiles);
    } catch (IOException e) {
      Logger.debug("convert error tiles:", e);
      callback.onFailure(-1);
      return;
    }

    String userDataJson;
    try {
      // Stamped before serializing so the saved copy carries the app version that
      // isValidSaveDataVersion later compares against.
      rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
      userDataJson = this.userDataToJson(rootStage.gameData.userData);
    } catch (IOException e) {
      Logger.debug("convert error userData", e);
      callback.onFailure(-1);
      return;
    }
    GameBeginReq req = new GameBeginReq();
    req.os = rootStage.environment.getOS();
    req.osDetail = rootStage.environment.getOsDetail();
    req.lang = rootStage.gameData.sessionData.lang;
    req.clientVersion = rootStage.environment.getAppVersion();
    // Both payloads are UTF-8 JSON deflated with zlib; login reverses this with inflate and the
    // same charset.
    req.tiles = ZlibUtils.deflate(tilesJson.getBytes(ApiConstants.UTF8));
    req.userdata = ZlibUtils.deflate(userDataJson.getBytes(ApiConstants.UTF8));
    GameBegin gameBegin = new GameBegin("https://game-api.example/x/user/begin", req) {
      @Override
      public void onSuccess(GameBeginRes res) {
        super.onSuccess(res);
        // Must be stored before sessionAndLogin, because the session and login requests read code
        // and uuid from localSaveData rather than from this response.
        rootStage.gameData.localSaveData.code = res.code;
        rootStage.gameData.localSaveData.uuid = res.uuid;
        try {
          // A failed local write stops the flow with -1, so login never runs without the new
          // identifiers persisted.
          saveLocalData(rootStage.gameData.localSaveData, true);
        } catch (Exception e) {
          Logger.debug("save fail", e);
          callback.onFailure(-1);
          return;
        }
        sessionAndLogin(rootStage, callback);
      }

      @Override
      public void onFailure(int failureCount, byte[] res) {
        super.onFailure(failureCount, res);
        // Passes the request's own failure count through unchanged, unlike the local errors above
        // which report -1.
        callback.onFailure(failureCount);
      }
    };
    rootStage.connectionManager.post(gameBegin);
  }

  /**
   * Resets user data and tiles to their initial state locally only, with no server request. The
   * JSON strings are built just to detect a conversion failure through the empty-string result.
   * The delete flag is then persisted, and onSuccess runs whatever saveLocalData returns.
   */
  public void deleteAndCreateUserData(RootStage rootStage, SaveDataCallback callback) {
    UserDataManager.initUserData(rootStage.gameData);

    String tilesJson = this.createInitedTile(rootStage);
    if (tilesJson.isEmpty()) {
      callback.onFailure(-1);
      return;
    }

    String userDataJson = this.createInitedUserData(rootStage);
    if (userDataJson.isEmpty()) {
      callback.onFailure(-1);
      return;
    }
    rootStage.gameData.localSaveData.user_data_delete = true;
    rootStage.saveDataManager.saveLocalData(rootStage.gameData);
    callback.onSuccess();
  }

  /**
   * Same preparation as beginGame, but on success code and uuid are set only in memory, with no
   * local save and no login. Both callbacks are moved onto the game thread before touching state
   * or the caller.
   */
  public void createUserForModelChange(final RootStage rootStage, final SaveDataCallback callback) {
    UserDataManager.initUserData(rootStage.gameData);

    String tilesJson = this.createInitedTile(rootStage);
    if (tilesJson.isEmpty()) {
      callback.onFailure(-1);
      return;
    }

    String userDataJson = this.createInitedUserData(rootStage);
    if (userDataJson.isEmpty()) {
      callback.onFailure(-1);
      return;
    }

    GameBeginReq req = this.createGameBeginRequest(rootStage, tilesJson, userDataJson);
    GameBegin gameBegin = new GameBegin("https://game-api.example/x/user/begin", req) {
      @Override
      public void onSuccess(final GameBeginRes beginRes) {
        super.onSuccess(beginRes);
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            rootStage.gameData.localSaveData.code = beginRes.code;
            rootStage.gameData.localSaveData.uuid = beginRes.uuid;
            callback.onSuccess();
          }
        });
      }

      @Override
      public void onFailure(final int status, byte[] res) {
        super.onFailure(status, res);
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            callback.onFailure(status);
          }
        });
      }
    };
    rootStage.connectionManager.post(gameBegin);
  }

  /**
   * Rebuilds gameData.tiles as a side effect and returns "" on IOException; callers treat isEmpty
   * as the failure signal.
   */
  private String createInitedTile(RootStage rootStage) {
    String tilesJson;
    try {
      TileUtil.initTileWithMapData(rootStage.gameData);
      tilesJson = this.tileDataToJson(rootStage.gameData.tiles);
      return tilesJson;
    } catch (IOException e) {
      Logger.debug("convert error tiles:", e);
      return "";
    }
  }

  /**
   * Returns "" when serialization fails, the same sentinel createInitedTile uses.
   */
  private String createInitedUserData(RootStage rootStage) {
    String userDataJson;
    try {
      rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
      userDataJson = this.userDataToJson(rootStage.gameData.userData);
      return userDataJson;
    } catch (IOException e) {
      Logger.debug("convert error userData", e);
      return "";
    }
  }

  /**
   * Builds the same fields beginGame sets inline: platform, language, client version and the two
   * deflated JSON payloads.
   */
  private GameBeginReq createGameBeginRequest(final RootStage rootStage, String tilesJson, String userDataJson) {
    GameBeginReq req = new GameBeginReq();
    req.os = rootStage.environment.getOS();
    req.osDetail = rootStage.environment.getOsDetail();
    req.lang = rootStage.gameData.sessionData.lang;
    req.clientVersion = rootStage.environment.getAppVersion();
    req.tiles = ZlibUtils.deflate(tilesJson.getBytes(ApiConstants.UTF8));
    req.userdata = ZlibUtils.deflate(userDataJson.getBytes(ApiConstants.UTF8));
    return req;
  }

  /**
   * The session request's success handler calls login, so this starts a two-step sequence with one
   * shared callback.
   */
  private void sessionAndLogin(final RootStage rootStage, final SaveDataCallback callback) {
    SessionBegin sessionBegin = this.createLoginSessionBegin(rootStage, callback);
    rootStage.connectionManager.chain(sessionBegin);
  }

  /**
   * Credentials come from localSaveData, so code and uuid must already be set by a begin request
   * or by loading the local file. On success, the order matters: core data, user data and tiles
   * are restored first, then session data is cleared and warehouse counts are recomputed from the
   * new state.
   */
  private void login(final RootStage rootStage, SessionBeginRes res, final SaveDataCallback callback) {
    LoginReq req = new LoginReq();
    req.code = rootStage.gameData.localSaveData.code;
    req.uuid = rootStage.gameData.localSaveData.uuid;
    req.targetType = rootStage.environment.getOS();
    req.clientVersion = rootStage.environment.getAppVersion();
    req.deviceTime = System.currentTimeMillis();
    req.osDetail = rootStage.environment.getOsDetail();
    req.lang = rootStage.gameData.sessionData.lang;

    Login loginRequest = new Login("https://game-api.example/c/user/login", req, rootStage.gameData.sessionData) {
      @Override
      public void onSuccess(LoginRes loginRes) {
        super.onSuccess(loginRes);

        // Core Data
        rootStage.gameData.coreData = new CoreData(loginRes.coreData);
        try {
          // Reverses the deflate done when sending: inflate, decode as UTF-8, then parse; a
          // corrupt stream or bad JSON fails the whole login with -1.
          String userData = new String(ZlibUtils.inflate(loginRes.userData), ApiConstants.UTF8);
          rootStage.gameData.userData = SaveDataManager.this.userDataFromJson(userData);
        } catch (DataFormatException | IOException e) {
          Logger.debug("parse error userData:", e);
          callback.onFailure(-1);
          return;
        }

        try {
          String tiles = new String(ZlibUtils.inflate(loginRes.tiles), ApiConstants.UTF8);
          rootStage.gameData.tiles = SaveDataManager.this.tileDataFromJson(tiles);
        } catch (DataFormatException | IOException e) {
          Logger.debug("parse error tiles", e);
          callback.onFailure(-1);
          return;
        }

        // Cleared only after user data and tiles are replaced, so the silo and warehouse counts
        // computed next reflect the restored save.
        rootStage.gameData.sessionData.clear();
        rootStage.gameData.sessionData.displaySilo = WarehouseManager.currentItemCount(rootStage.gameData, WarehouseManager.WarehouseType.CROP);
        rootStage.gameData.sessionData.displayWarehouse = WarehouseManager.currentItemCount(rootStage.gameData, WarehouseManager.WarehouseType.PRODUCT);

        try {
          // A ruby load failure aborts with -1 after core data, user data and tiles have already
          // been replaced in memory.
          rootStage.gameData.sessionData.rubyHolder.load(loginRes);
        } catch (Exception e) {
          Logger.debug("ruby.json load error:", e);
          callback.onFailure(-1);
          return;
        }

        InfoManager.refreshMailList(rootStage.gameData, loginRes.mailList);

        {
          // Bounds are inclusive: 45 is kept, 30 and 120 are kept, while 10 or 200 fall back to
          // 30.
          boolean isValidValue = 30 <= loginRes.updateInterval && loginRes.updateInterval <= 120;
          if (isValidValue) {
            rootStage.gameData.sessionData.updateIntervalSec = loginRes.updateInterval;
          } else {
            rootStage.gameData.sessionData.updateIntervalSec = 30;
          }
        }

        rootStage.gameData.localSaveData.created_time = loginRes.createdTime;
        rootStage.gameData.localSaveData.last_charge = loginRes.lastCharged;

        // Persists created_time and last_charge with a backup before success is reported; the
        // boolean result is not checked.
        SaveDataManager.this.saveLocalData(rootStage.gameData);
        callback.onSuccess();
      }

      @Override
      public void onFailure(final int failureCount, final byte[] res) {
        super.onFailure(failureCount, res);

        // A null body leaves an empty string, which Jackson cannot map, so the parse throws and
        // the freshly built ErrorRes is kept.
        String responseStr = "";

        if (res != null) {
          responseStr = new String(res, ApiConstants.UTF8);
        }

        ObjectMapper obj = new ObjectMapper();
        ErrorRes errRes = new ErrorRes();
        try {
          errRes = obj.readValue(responseStr, ErrorRes.class);
        } catch (IOException e) {
          Logger.debug("Json parse error. json[" + responseStr + "]");
        }

        // Only codes "91" and "98" open a dialog, each queued on the game thread; any other code
        // or a null code shows nothing, and the caller's onFailure runs afterwards in every case.
        if (errRes.code != null) {
          switch (errRes.code) {
            case "91": {
              rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                  new ForceUpdateDialog(rootStage).showQueue();
                }
              });
              break;
            }
            case "98": {
              rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                  String title = LocalizeHolder.INSTANCE.getText("n47title", "");
                  String body = LocalizeHolder.INSTANCE.getText("n47content", "");
                  new MessageDialog(rootStage, title, body) {
                    public void onOk() {
                    }
                  }.showQueue();
                }
              });
              break;
            }
          }
        }

        callback.onFailure(failureCount);
      }
    };
    rootStage.connectionManager.chain(loginRequest);
  }

  /**
   * Entry point for an existing account: starts at the session step with post, then login follows
   * from its success handler.
   */
  public void loadSaveData(final RootStage rootStage, final SaveDataCallback callback) {
    SessionBegin sessionBegin = this.createLoginSessionBegin(rootStage, callback);
    rootStage.connectionManager.post(sessionBegin);
  }

  /**
   * The request carries only the stored code; on success login continues with the same callback,
   * so the caller sees one final outcome for both steps.
   */
  private SessionBegin createLoginSessionBegin(final RootStage rootStage, final SaveDataCallback callback) {
    SessionBeginReq req = new SessionBeginReq();
    req.code = rootStage.gameData.localSaveData.code;
    SessionBegin sessionBegin = new SessionBegin("https://game-api.example/x/user/session", req, rootStage.gameData.sessionData) {
      @Override
      public void onSuccess(SessionBeginRes res) {
        super.onSuccess(res);
        SaveDataManager.this.login(rootStage, res, callback);
      }

      @Override
      public void onFailure(int failureCount, byte[] res) {
        super.onFailure(failureCount, res);
        callback.onFailure(failureCount);
      }
    };
    return sessionBegin;
  }

  /**
   * Sends with a callback that ignores both outcomes.
   */
  public void sendSaveData(RootStage rootStage) {
    this.sendSaveData(rootStage, new SaveDataCallback() {
      @Override
      public void onSuccess() {
      }

      @Override
      public void onFailure(int status) {
      }
    });
  }

  /**
   * Suspension is checked first, so it reports SUSPEND_SENDING even when data is modified;
   * unmodified data reports success without sending anything.
   */
  public void sendSaveData(RootStage rootStage, final SaveDataCallback callback) {
    if (rootStage.gameData.sessionData.isSuspensionSaveData) {
      Logger.debug("セーブデータ送信一時停止中");
      callback.onFailure(ApiConstants.SUSPEND_SENDING);
      return;
    }

    if (!rootStage.gameData.sessionData.isModifySaveData) {
      Logger.debug("セーブデータ送信しない isModifySaveData false");
      callback.onSuccess();
      return;
    }

    this.update(rootStage, callback);
  }

  /**
   * Every conversion failure returns before getApiDetailsCopy, so pending API details stay queued
   * for a later attempt.
   */
  private void update(final RootStage rootStage, final SaveDataCallback callback) {
    String userDataJson;
    try {
      rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
      userDataJson = this.userDataToJson(rootStage.gameData.userData);
    } catch (IOException e) {
      Logger.debug("convert error userData:", e);
      callback.onFailure(-1);
      return;
    }

    String tilesJson;
    try {
      tilesJson = this.tileDataToJson(rootStage.gameData.tiles);
    } catch (IOException e) {
      Logger.debug("convert error tiles:", e);
      callback.onFailure(-1);
      return;
    }

    // Set on the live core data before the request's own CoreData instance is built from it, so
    // the sent copy carries this time.
    rootStage.gameData.coreData.device_time = System.currentTimeMillis();
    UpdateReq update = new UpdateReq();
    update.code = rootStage.gameData.localSaveData.code;
    update.uuid = rootStage.gameData.localSaveData.uuid;
    update.targetType = rootStage.environment.getOS();
    update.clientVersion = rootStage.environment.getAppVersion();
    update.coreData = new CoreData(rootStage.gameData.coreData);
    update.userData = ZlibUtils.deflate(userDataJson.getBytes(ApiConstants.UTF8));
    update.tiles = ZlibUtils.deflate(tilesJson.getBytes(ApiConstants.UTF8));
    // Home data is optional: when null the field stays unset, and when its serialization fails
    // nothing is posted.
    if (rootStage.gameData.homeData != null) {
      try {
        update.homeData = ZlibUtils.deflate(this.homeDataToJson(rootStage.gameData.homeData).getBytes(ApiConstants.UTF8));
      } catch (IOException e) {
        Logger.debug("convert error homeData:", e);
        callback.onFailure(-1);
        return;
      }
    }

    update.details = getApiDetailsCopy(rootStage.gameData);

    // Empty unless the platform token differs from the stored one, in which case the new token is
    // recorded in user data and sent.
    update.deviceToken = this.getDeviceToken(rootStage);
    update.eventData = rootStage.gameData.userData.event_data;
    // eventData references the same object as userData.event_data, so setting type to 0 also
    // changes the user data.
    update.eventData.type = 0;
    update.rankingEventData = rootStage.gameData.userData.ranking_event_data;

    Update updateRequest = new Update("https://game-api.example/c/user/update", update, rootStage.gameData.sessionData) {
      // Flipped in onFailure; getResultState ORs it into the network-error flag while keeping the
      // base maintenance and retry values.
      private boolean isError = false;

      @Override
      public HttpClient.ResultState getResultState() {
        HttpClient.ResultState baseStatus = super.getResultState();
        return new HttpClient.ResultState(baseStatus.isNetworkError() || isError, baseStatus.getMaintenanceRes(), baseStatus.isRetry(), baseStatus.getRetryCount());
      }

      @Override
      public void onSuccess(final UpdateRes response) {
        super.onSuccess(response);

        Logger.debug("Succeeded to send save data");
        // Success work runs on the game thread, while onFailure below calls the callback directly
        // on the thread that delivers it.
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            InfoManager.refreshMailList(rootStage.gameData, response.mailList);
            rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = System.currentTimeMillis();

            PlatformServiceManager platformServiceManager = rootStage.getEnvironment().getPlatformServiceManager();
            if (platformServiceManager.shouldAchieve()) {
              platformServiceManager.achieve();
            }
            callback.onSuccess();
          }
        });
      }

      @Override
      public void onFailure(int failureCount, byte[] res) {
        super.onFailure(failureCount, res);
        Logger.debug("Failed to send save data");
        // Leaves the timestamp at -1, so only a confirmed success records a send time.
        rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1;
        isError = true;
        callback.onFailure(failureCount);
      }
    };

    // Cleared before posting, and onFailure leaves it false; the timestamp stays -1 until
    // onSuccess sets it.
    rootStage.gameData.sessionData.isModifySaveData = false;
    rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1;
    rootStage.connectionManager.post(updateRequest);
  }

  /**
   * Compares against the stored token with equals, so userData.deviceToken must not be null.
   */
  private String getDeviceToken(RootStage rootStage) {
    String deviceToken = rootStage.environment.getDeviceToken();
    if (rootStage.gameData.userData.deviceToken.equals(deviceToken)) {
      return "";
    }
    Logger.debug("New device token: " + deviceToken);
    UserDataManager.setDeviceToken(rootStage.gameData, deviceToken);
    return deviceToken;
  }

  /**
   * The wait layer is shown first and every later exit hides it through hideWaitAndFail or
   * hideWaitTime. Modified data is sent with UpdateNoRepeat before the ruby fetch; unlike update,
   * this request carries no home data, device token or event data. The update's failure goes
   * straight to callback.onFailure.
   */
  public void updateRubyInfo(final RootStage rootStage, final SaveDataCallback callback) {
    rootStage.loadingLayer.showAndInitWaitMode();
    if (rootStage.gameData.sessionData.isModifySaveData) {
      String userDataJson;
      try {
        rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
        userDataJson = this.userDataToJson(rootStage.gameData.userData);
      } catch (IOException e) {
        Logger.debug("convert error userData:", e);
        hideWaitAndFail(rootStage, callback, -1);
        return;
      }

      String tilesJson;
      try {
        tilesJson = this.tileDataToJson(rootStage.gameData.tiles);
      } catch (IOException e) {
        Logger.debug("convert error tiles:", e);
        hideWaitAndFail(rootStage, callback, -1);
        return;
      }

      rootStage.gameData.coreData.device_time = System.currentTimeMillis();
      UpdateReq update = new UpdateReq();
      update.code = rootStage.gameData.localSaveData.code;
      update.uuid = rootStage.gameData.localSaveData.uuid;
      update.targetType = rootStage.environment.getOS();
      update.clientVersion = rootStage.environment.getAppVersion();
      update.coreData = new CoreData(rootStage.gameData.coreData);
      update.userData = ZlibUtils.deflate(userDataJson.getBytes(ApiConstants.UTF8));
      update.tiles = ZlibUtils.deflate(tilesJson.getBytes(ApiConstants.UTF8));
      update.details = getApiDetailsCopy(rootStage.gameData);
      UpdateNoRepeat updateRequest = new UpdateNoRepeat(rootStage, "https://game-api.example/c/user/update", update, rootStage.gameData.sessionData, new SaveDataCallback() {
        @Override
        public void onSuccess() {
          updateRubyInfoInner(rootStage, callback);
        }

        @Override
        public void onFailure(int status) {
          callback.onFailure(status);
        }
      });
      // Same flag reset as update, done before posting so the flush counts as sent.
      rootStage.gameData.sessionData.isModifySaveData = false;
      rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1;
      rootStage.connectionManager.post(updateRequest);
    } else {
      updateRubyInfoInner(rootStage, callback);
    }
  }

  /**
   * Fetches ruby balances with the stored code and uuid, copies ruby and freeRuby into core data
   * on the game thread, and calls onSuccess only after the wait layer has finished hiding.
   */
  private void updateRubyInfoInner(final RootStage rootStage, final SaveDataCallback callback) {
    RubyInfoReq rubyInfoReq = new RubyInfoReq();
    rubyInfoReq.code = rootStage.gameData.localSaveData.code;
    rubyInfoReq.uuid = rootStage.gameData.localSaveData.uuid;
    RubyInfo rubyInfo = new RubyInfo(
        "https://game-api.example/c/user/ruby",
        rubyInfoReq, rootStage.gameData.sessionData) {
      @Override
      public void onSuccess(final RubyInfoRes response) {
        super.onSuccess(response);
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            rootStage.gameData.coreData.ruby = response.coreData.ruby;
            rootStage.gameData.coreData.freeRuby = response.coreData.freeRuby;
            rootStage.loadingLayer.hideWaitTime(new Runnable() {
              @Override
              public void run() {
                callback.onSuccess();
              }
            });
          }
        });
      }

      @Override
      public void onFailure(final int status, byte[] res) {
        super.onFailure(status, res);
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            hideWaitAndFail(rootStage, callback, status);
          }
        });
      }
    };
    rootStage.connectionManager.post(rubyInfo);
  }

  /**
   * Delays the failure callback until the wait layer is hidden, so the caller never reacts while
   * it is still shown.
   */
  private void hideWaitAndFail(final RootStage rootStage, final SaveDataCallback callback, final int status) {
    rootStage.loadingLayer.hideWaitTime(new Runnable() {
      @Override
      public void run() {
        callback.onFailure(status);
      }
    });
  }

  private String userDataToJson(UserData userData) throws IOException {
    return this.objectMapper.writeValueAsString(userData);
  }

  private UserData userDataFromJson(String userData) throws IOException {
    return this.objectMapper.readValue(userData, UserData.class);
  }

  /**
   * Builds a grid sized from tiles.length and tiles[0].length, so the input must be non-empty and
   * rectangular. Null tiles and tiles with a non-zero blocker stay null in the copy; a 2x3 grid
   * with one blocker tile serializes as six slots with one null.
   */
  public String tileDataToJson(TileData[][] tiles) throws IOException {
    int length0 = tiles.length;
    int length1 = tiles[0].length;
    TileData[][] saveTiles = new TileData[length0][length1];
    for (int i = 0; i < length0; i++) {
      for (int j = 0; j < length1; j++) {
        TileData tile = tiles[i][j];
        if (tile == null || tile.blocker != 0) continue;
        saveTiles[i][j] = new TileData(tile);
      }
    }
    return this.objectMapper.writeValueAsString(saveTiles);
  }

  /**
   * The anonymous TypeReference keeps the two-dimensional array type that Jackson needs to build
   * TileData[][].
   */
  private TileData[][] tileDataFromJson(String tilesStr) throws IOException {
    return this.objectMapper.readValue(tilesStr, new TypeReference<TileData[][]>() {
    });
  }

  public String homeDataToJson(HomeData homeData) throws IOException {
    return this.objectMapper.writeValueAsString(homeData);
  }

  public HomeData homeDataFromJson(String homeDataStr) throws IOException {
    return this.objectMapper.readValue(homeDataStr, HomeData.class);
  }

  private String localSaveDataToJson(LocalSaveData saveData) throws IOException {
    return this.objectMapper.writeValueAsString(saveData);
  }

  private LocalSaveData localSaveDataFromJson(String json) throws IOException {
    return this.objectMapper.readValue(json, LocalSaveData.class);
  }

  /**
   * Never throws: when both the primary and backup files fail to load, a new LocalSaveData is
   * saved with a backup and returned, and a failure of that save is only logged.
   */
  public LocalSaveData getLocalSaveData() {
    try {
      return getLocalSaveDataInner();
    } catch (Exception e) {
      Logger.debug("Cannot load local savedata:");
      LocalSaveData ret = new LocalSaveData();
      try {
        this.saveLocalData(ret, true);
      } catch (Exception e2) {
        Logger.debug("error save local savedata:", e2);
      }
      return ret;
    }
  }

  /**
   * Tries the primary file first; on failure it reads the backup and rewrites only the primary, so
   * the backup copy stays as it was.
   */
  private LocalSaveData getLocalSaveDataInner() throws Exception {
    try {
      LocalSaveData data = getLocalData(false);
      Logger.debug("load from savedata.dat");
      return data;
    } catch (Exception e) {
      LocalSaveData data = getLocalData(true);
      Logger.debug("load from savedata.dat.bk:", e);
      this.saveLocalData(data, false);
      return data;
    }
  }

  /**
   * Reads the chosen file, decrypts it with AES in CFB mode using the fixed local key, and parses
   * the UTF-8 JSON; any step's exception reaches the caller.
   */
  private LocalSaveData getLocalData(boolean backup) throws Exception {
    byte[] saveBinary = CryptoUtil.decryptByAesCfbNoPadding(
        backup ? StorageUtil.loadFromBackup(LOCAL_SAVE_FILE_PATH) : StorageUtil.load(LOCAL_SAVE_FILE_PATH),
        com.quatera.school.constant.Constants.LOCAL_SAVE_KEY);
    String json = new String(saveBinary, "UTF-8");
    return this.localSaveDataFromJson(json);
  }

  public boolean saveLocalData(GameData gameData) {
    try {
      this.saveLocalData(gameData.localSaveData, true);
      return true;
    } catch (Exception e) {
      Logger.debug("error save local save data:", e);
      return false;
    }
  }

  /**
   * Serializes and encrypts with the same key and mode getLocalData uses; backup true uses
   * createBackupAndSave, false writes only the primary file.
   */
  private void saveLocalData(LocalSaveData saveData, boolean backup) throws Exception {
    String json = this.localSaveDataToJson(saveData);
    byte[] saveBinary = CryptoUtil.encryptByAesCfbNoPadding(
        json.getBytes("UTF-8"), com.quatera.school.constant.Constants.LOCAL_SAVE_KEY);
    if (backup) {
      StorageUtil.createBackupAndSave(LOCAL_SAVE_FILE_PATH, saveBinary);
      Logger.debug("save local data and backup");
    } else {
      StorageUtil.save(LOCAL_SAVE_FILE_PATH, saveBinary);
      Logger.debug("save local data");
    }
  }

  /**
   * True when the app version is at least the version stamped in the save: app "1.3.0" with save
   * "1.2.0" gives true, app "1.2.0" with save "1.3.0" gives false. A version string that cannot be
   * parsed gives false.
   */
  public boolean isValidSaveDataVersion(
      GameData gameData,
      String appVersion) {
    try {
      return Version.valueOf(appVersion).greaterThanOrEqualTo(
          Version.valueOf(gameData.userData.save_version));
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  /**
   * onFailure receives a request's failure count or status, -1 for local conversion or storage
   * errors, or ApiConstants.SUSPEND_SENDING.
   */
  public static interface SaveDataCallback {
    public void onSuccess();

    public void onFailure(int failureCount);
  }
}
