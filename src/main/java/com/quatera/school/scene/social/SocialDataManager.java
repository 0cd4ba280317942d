/*
 * Wraps the social server calls (follow, unfollow, following and follower lists, user search,
 * friend garden) and keeps their results in the session part of GameData. Each request builds a
 * request model from the player's code and session data, posts it through the ConnectionManager,
 * and reports back through a SocialCallback or a Runnable. The following and follower code arrays
 * in SessionData are the shared state: fetchFollowing and fetchFollowers replace them, follow and
 * unfollow edit them, and convertUsers, sortFollowing and the new-follower helpers read them. A
 * friend's garden arrives zlib-compressed and is rebuilt into a separate GameData, while the
 * default user's garden is read from an encrypted bundled file instead.
 */
package com.quatera.school.scene.social;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.api.common.model.ErrorRes;
import com.quatera.school.api.social.Follow;
import com.quatera.school.api.social.FollowList;
import com.quatera.school.api.social.FriendGarden;
import com.quatera.school.api.social.Search;
import com.quatera.school.api.social.model.FollowListReq;
import com.quatera.school.api.social.model.FollowListRes;
import com.quatera.school.api.social.model.FollowReq;
import com.quatera.school.api.social.model.FriendGardenReq;
import com.quatera.school.api.social.model.FriendGardenRes;
import com.quatera.school.api.social.model.SearchReq;
import com.quatera.school.api.social.model.SearchRes;
import com.quatera.school.api.social.model.SocialUser;
import com.quatera.school.constant.Constants;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.LocalSaveData;
import com.quatera.school.entity.SessionData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.UserData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ConnectionManager;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CryptoUtil;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.ZlibUtils;
import com.quatera.school.scene.social.model.FollowModel;
import com.quatera.school.scene.social.model.UserModel;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.DataFormatException;

/**
 * All members are static; every piece of state is read from or written to the GameData passed in,
 * none is held by this class.
 */
public class SocialDataManager {

  /**
   * The cached following array is changed only after the server confirms, so a failed follow
   * leaves the local list as it was. Failures are forwarded unchanged.
   */
  public static void follow(RootStage rootStage, String targetCode, SocialCallback<ApiResponse> callback) {
    followUnfollow("c/social/follow", rootStage, targetCode, new SocialCallback<ApiResponse>() {
      @Override
      public void onSuccess(ApiResponse data) {
        // 成功したら、フオロー済みの一番後ろに追加して再ソート
        loadFollowingCodeArray(rootStage.gameData).add(targetCode);
        // sortFollowing reorders the new code by level when its user is in userCache; otherwise it
        // falls back to its position, which is last after the add.
        sortFollowing(rootStage.gameData);
        callback.onSuccess(data);
      }

      @Override
      public void onFailure(int code, ErrorRes errorRes, ApiResponse data) {
        callback.onFailure(code, errorRes, data);
      }
    });
  }

  public static void unfollow(RootStage rootStage, String targetCode, SocialCallback<ApiResponse> callback) {
    followUnfollow("c/social/unfollow", rootStage, targetCode, new SocialCallback<ApiResponse>() {
      @Override
      public void onSuccess(ApiResponse data) {
        // With identity set to false, removeValue compares with equals and removes the first
        // matching code; removing keeps the remaining order, so no re-sort is done.
        loadFollowingCodeArray(rootStage.gameData).removeValue(targetCode, false);
        callback.onSuccess(data);
      }

      @Override
      public void onFailure(int code, ErrorRes errorRes, ApiResponse data) {
        callback.onFailure(code, errorRes, data);
      }
    });
  }

  /**
   * Shared by follow and unfollow, with apiPath choosing the endpoint. Both outcomes are handed to
   * the game thread through runGameThread, so callers may touch scene state inside the callback.
   * On failure, the body is parsed into an ErrorRes and data is passed as null.
   */
  private static void followUnfollow(String apiPath, final RootStage rootStage, String targetCode, final SocialCallback<ApiResponse> callback) {
    String followUnfollowUrl = "https://app-school.example/" + apiPath;
    FollowReq followReq = new FollowReq();
    followReq.code = rootStage.gameData.coreData.code;
    followReq.targetCode = targetCode;
    final Follow call = new Follow(followUnfollowUrl, followReq, rootStage.gameData.sessionData) {
      @Override
      public void onSuccess(final ApiResponse data) {
        super.onSuccess(data);
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            callback.onSuccess(data);
          }
        });
      }

      @Override
      public void onFailure(final int statusCode, final byte[] response) {
        super.onFailure(statusCode, response);
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            ErrorRes res = readErrorRes(response);
            callback.onFailure(statusCode, res, null);
          }
        });
      }
    };
    rootStage.connectionManager.post(call);
  }

  /**
   * Any exception, including a body that isn't ErrorRes JSON or a null array making the String
   * constructor throw, yields null, so callers must accept a null error.
   */
  private static ErrorRes readErrorRes(byte[] response) {
    try {
      String responseBody = new String(response, ApiConstants.UTF8);
      ObjectMapper mapper = new ObjectMapper();
      return mapper.readValue(responseBody, ErrorRes.class);
    } catch (Exception e) {
      return null;
    }
  }

  // フォロー中のリストにまつわる処理
  public static void fetchFollowing(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
    // Replaces sessionData.followingCodeArray once the list arrives.
    fetchFollowList("c/social/following", rootStage, onSuccess, onFailure);
  }

  // フォロアーのリストにまつわる処理
  public static void fetchFollowers(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
    // Replaces sessionData.followerCodeArray once the list arrives.
    fetchFollowList("c/social/followers", rootStage, onSuccess, onFailure);
  }

  /**
   * Only the first 1000 codes from offset 0 are requested in one call. apiUrl also picks which
   * session array the result replaces in the switch below.
   */
  private static void fetchFollowList(final String apiUrl, final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
    String fetchFollowingUrl = "https://app-school.example/" + apiUrl;
    FollowListReq req = new FollowListReq();
    req.code = rootStage.gameData.coreData.code;
    req.limit = 1000;
    req.offset = 0;
    FollowList call = new FollowList(fetchFollowingUrl, req, rootStage.gameData.sessionData) {
      @Override
      public void onSuccess(final FollowListRes response) {
        super.onSuccess(response);
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            // A new Array is built from response.ids and stored as the session list, replacing the
            // previous one rather than merging into it.
            Array<String> followingCodeArray = Array.with(response.ids);
            switch (apiUrl) {
              case "c/social/following":
                // The default user's code is put at index 0, so it counts in the list size;
                // shouldShowFollowingHelp subtracts it again.
                followingCodeArray.insert(0, "@@@@@@");
                rootStage.gameData.sessionData.followingCodeArray = followingCodeArray;
                break;
              case "c/social/followers":
                // The follower list gets the same leading default code, which also enters
                // knownFollowerCodeSet when refreshKnownFollowerCode copies the array.
                followingCodeArray.insert(0, "@@@@@@");
                rootStage.gameData.sessionData.followerCodeArray = followingCodeArray;
                break;
            }
            onSuccess.run();
          }
        });
      }

      @Override
      public void onFailure(int statusCode, byte[] response) {
        super.onFailure(statusCode, response);
        // Unlike the success path, onFailure runs directly from this callback, not through
        // runGameThread.
        onFailure.run();
      }
    };
    rootStage.connectionManager.post(call);
  }

  // サーバーにユーザー情報を要求する処理
  public static void fetchUsers(String path, final GameData gameData, ConnectionManager connectionManager, Array<String> targetIdArray, final SocialCallback<Array<SocialUser>> callback) {
    // path is the full URL. The callbacks are called from the Search callbacks as they are,
    // without runGameThread, and the resulting users keep the order of response.users.
    SearchReq searchReq = new SearchReq();
    searchReq.code = gameData.coreData.code;
    String[] ids = targetIdArray.toArray(String.class);
    searchReq.ids = ids;
    Search call = new Search(path, searchReq, gameData.sessionData) {
      @Override
      public void onSuccess(SearchRes response) {
        super.onSuccess(response);
        Array<SocialUser> array = Array.with(response.users);
        callback.onSuccess(array);
      }

      @Override
      public void onFailure(int statusCode, byte[] response) {
        super.onFailure(statusCode, response);
        ErrorRes res = readErrorRes(response);
        callback.onFailure(statusCode, res, null);
      }
    };
    connectionManager.post(call);
  }

  public static void fetchUsers(GameData gameData, ConnectionManager connectionManager, Array<String> targetIdArray, final SocialCallback<Array<SocialUser>> callback) {
    // Same search using the default search endpoint.
    fetchUsers("https://app-school.example/c/social/search", gameData, connectionManager, targetIdArray, callback);
  }

  // フレンドの牧場を読み込み、GameDataとして返す
  public static void fetchFriendValley(final RootStage rootStage, String code, final SocialCallback<GameData> callback) {
    // The default user's code never reaches the server. Its garden is built from the bundled file,
    // still delivered through runGameThread, and a load failure reports status 400 with an
    // ErrorRes made here.
    if ("@@@@@@".equals(code)) {
      rootStage.environment.runGameThread(new Runnable() {

        @Override
        public void run() {
          try {
            // ローカルのバイナリデータから読み出す
            GameData newGameData = createDefaultGameData();
            callback.onSuccess(newGameData);
          } catch (Exception e) {
            Logger.debug("ローカルファイル読み込み失敗", e);
            ErrorRes error = new ErrorRes();
            error.msg = "local bin load error";
            callback.onFailure(400, error, null);
          }
        }
      });
    } else {
      FriendGardenReq friendGardenReq = new FriendGardenReq();
      // The request carries the viewer's code and uuid along with the friend's code.
      friendGardenReq.code = rootStage.gameData.coreData.code;
      friendGardenReq.uuid = rootStage.gameData.localSaveData.uuid;
      friendGardenReq.friendCode = code;
      FriendGarden call = new FriendGarden("https://app-school.example/c/social/garden", friendGardenReq, rootStage.gameData.sessionData) {
        @Override
        public void onSuccess(FriendGardenRes response) {
          super.onSuccess(response);
          final GameData newGameData;
          try {
            newGameData = createFriendGameData(response);
          } catch (Exception e) {
            Logger.debug("userdata load error", e);
            // A decoding failure after a successful response is reported with status 200 and a
            // null ErrorRes.
            callback.onFailure(200, null, null);
            return;
          }
          callback.onSuccess(newGameData);
        }

        @Override
        public void onFailure(int statusCode, byte[] response) {
          super.onFailure(statusCode, response);
          callback.onFailure(statusCode, readErrorRes(response), null);
        }
      };
      rootStage.connectionManager.post(call);
    }
  }

  /**
   * userData and tiles each arrive as zlib-compressed UTF-8 JSON that is inflated, decoded and
   * mapped. The result gets a new SessionData and LocalSaveData, so it does not share those
   * objects with the player's own GameData.
   */
  private static GameData createFriendGameData(FriendGardenRes response) throws IOException, DataFormatException {
    byte[] userDataJsonZlib = ZlibUtils.inflate(response.userData);
    String userDataJson = new String(userDataJsonZlib, ApiConstants.UTF8);
    UserData userData = userDataFromJson(userDataJson);

    ObjectMapper mapper = new ObjectMapper();
    byte[] tilesJsonZlib = ZlibUtils.inflate(response.tiles);
    String tilesJson = new String(tilesJsonZlib, ApiConstants.UTF8);
    // The anonymous TypeReference subclass keeps the generic TileData[][] type available to
    // Jackson.
    TileData[][] tiles = mapper.readValue(tilesJson, new TypeReference<TileData[][]>() {
    });

    SessionData sessionData = new SessionData();
    LocalSaveData localSaveData = new LocalSaveData();
    return new GameData(response.coreData, userData, tiles, sessionData, localSaveData);
  }

  private static UserData userDataFromJson(String json) throws IOException {
    ObjectMapper mapper = new ObjectMapper();
    return mapper.readValue(json, UserData.class);
  }

  // サーバーから取得したSocialUserを表示用のUserModelの配列に
  public static Array<UserModel> convertUsers(GameData gameData, Array<SocialUser> users) {
    // Builds one UserModel per user, in input order. The two code arrays are first copied into
    // ObjectSets so each membership check is a hash lookup, not a scan of the array.
    Array<UserModel> ret = new Array<UserModel>();
    ObjectSet<String> followingCode = ObjectSet.with(loadFollowingCodeArray(gameData).toArray());
    ObjectSet<String> followerCode = ObjectSet.with(loadFollowerCodeArray(gameData).toArray());
    for (SocialUser user : users) {
      UserModel model = new UserModel(user.name, user.code, user.lv, FollowModel.valueOf(followingCode.contains(user.code), followerCode.contains(user.code)));
      ret.add(model);
    }
    return ret;
  }

  /**
   * Sorts the session following array in place. When both users are in userCache and their levels
   * differ, the higher level goes first. Otherwise the pair keeps the order it had before sorting.
   */
  public static void sortFollowing(final GameData gameData) {
    Array<String> followingCodeArray = gameData.sessionData.followingCodeArray;
    final ObjectMap<String, SocialUser> userCache = loadUserCache(gameData);
    // Copied before sorting because the comparator needs the original positions; indexOf on the
    // array being sorted would see it while it is reordered.
    final Array<String> followingCodes = new Array<String>(loadFollowingCodeArray(gameData));
    followingCodeArray.sort(new Comparator<String>() {
      @Override
      public int compare(String code0, String code1) {
        SocialUser user0 = userCache.get(code0);
        SocialUser user1 = userCache.get(code1);
        if (user0 != null && user1 != null && user0.lv != user1.lv) {
          // Example: user0 at lv 12 and user1 at lv 7 gives -1, so the lv 12 user comes first.
          return user0.lv < user1.lv ? 1 : (user0.lv == user1.lv ? 0 : -1);
        }

        int code0Index = followingCodes.indexOf(code0, false);
        int code1Index = followingCodes.indexOf(code1, false);
        if (code0Index != -1 && code1Index != -1) {
          return code0Index < code1Index ? -1 : (code0Index == code1Index ? 0 : 1);
        } else {
          return 0;
        }
      }
    });
    gameData.sessionData.followingCodeArray = followingCodeArray;
  }

  // フォロー中/フォロワーのコード配列をロードする
  public static Array<String> loadFollowingCodeArray(GameData gameData) {
    // These getters return the live session objects, so callers that add or remove entries change
    // the session list directly; follow and unfollow depend on this.
    return gameData.sessionData.followingCodeArray;
  }

  public static Array<String> loadFollowerCodeArray(GameData gameData) {
    return gameData.sessionData.followerCodeArray;
  }

  public static ObjectMap<String, SocialUser> loadUserCache(GameData gameData) {
    return gameData.sessionData.userCache;
  }

  public static void saveTabIndex(GameData gameData, int tabIndex) {
    // The selected social tab is kept in SessionData next to the social lists.
    gameData.sessionData.socialTab = tabIndex;
  }

  public static int loadTabIndex(GameData gameData) {
    return gameData.sessionData.socialTab;
  }

  // ローカルの暗号化ファイルからデフォルトユーザーのデータを読み込んで返す
  public static GameData createDefaultGameData() throws Exception {
    // Reads the bundled file, decrypts it with AES in CFB mode without padding using
    // Constants.GREG, inflates it, and reads coreData, userData and tiles from one JSON object.
    // The user name is replaced with localized text, and the session and local save data are null,
    // so callers must not use them on this result.
    byte[] userDataEncrypted = Gdx.files.internal("defaultuser/greg.bin").readBytes();
    byte[] userDataJsonZlib = CryptoUtil.decryptByAesCfbNoPadding(userDataEncrypted, Constants.GREG);
    byte[] userDataJson = ZlibUtils.inflate(userDataJsonZlib);
    String jsonStr = new String(userDataJson, "UTF-8");
    ObjectMapper mapper = new ObjectMapper();
    JsonNode root = mapper.readValue(jsonStr, JsonNode.class);
    CoreData coreData = mapper.treeToValue(root.get("coreData"), CoreData.class);
    UserData userData = mapper.treeToValue(root.get("userData"), UserData.class);
    TileData[][] tileDatas = mapper.treeToValue(root.get("tiles"), TileData[][].class);
    coreData.user_name = LocalizeHolder.INSTANCE.getText("s_text20", "");
    return new GameData(coreData, userData, tileDatas, null, null);
  }

  /**
   * Follower entries minus known codes. Example: 5 entries in followerCodeArray and 3 known codes
   * gives 2.
   */
  public static int getNewFollowerCount(GameData gameData) {
    Array<String> followerCodeArray = gameData.sessionData.followerCodeArray;
    Set<String> knownFollowerCodeSet = gameData.userData.knownFollowerCodeSet;
    new HashSet<String>().size();
    return followerCodeArray.size - knownFollowerCodeSet.size();
  }

  public static Set<String> getNewFollowers(GameData gameData) {
    // Checks each current follower code against the known set. Duplicates collapse because the
    // result is a HashSet.
    Set<String> ret = new HashSet<String>();
    Array<String> followerCodeArray = gameData.sessionData.followerCodeArray;
    Set<String> knownFollowerCodeSet = gameData.userData.knownFollowerCodeSet;
    for (String followerCode : followerCodeArray) {
      if (!knownFollowerCodeSet.contains(followerCode)) ret.add(followerCode);
    }
    return ret;
  }

  /**
   * Makes the known set equal to the current followers, so getNewFollowers returns an empty set
   * until the list changes, and sets isModifySaveData to mark the change for saving.
   */
  public static void refreshKnownFollowerCode(GameData gameData) {
    Array<String> followerCodeArray = gameData.sessionData.followerCodeArray;
    Set<String> knownFollowerCodeSet = gameData.userData.knownFollowerCodeSet;
    knownFollowerCodeSet.clear();
    for (String code : followerCodeArray) {
      knownFollowerCodeSet.add(code);
    }
    gameData.sessionData.isModifySaveData = true;
  }

  /**
   * Returns the index of the first entry with a lower level, so the model goes after all entries
   * of equal or higher level. Example: levels [9,5,5,2] with a model at level 5 gives 3. If no
   * entry is lower, or the list is empty, it returns size, which appends.
   */
  public static int getInsertFollowingIndex(Array<UserModel> tempFollowingList, UserModel model) {
    int ret = tempFollowingList.size;
    for (int i = 0; i < tempFollowingList.size; i++) {
      if (tempFollowingList.get(i).level < model.level) {
        ret = i;
        break;
      }
    }
    return ret;
  }

  /**
   * Example: a following list holding only the default code gives size 0 and true; one more real
   * code gives 1 and false. Viewing the default user's own garden always returns false.
   */
  public static boolean shouldShowFollowingHelp(GameData gameData, String code) {
    if (code.equals("@@@@@@")) return false;

    Array<String> followingCodeArray = loadFollowingCodeArray(gameData);
    int size = followingCodeArray.size;
    if (followingCodeArray.contains("@@@@@@", false)) {
      // @@@@@@はデフォルトユーザーなので数に含めない
      size -= 1;
    }
    return size < 1;
  }

  public static void addFollowCountPerDay(GameData gameData) {
    // Resets the counter when the date in Tokyo time has changed since lastFollowTime. It then
    // counts this follow and stamps the time, which sets the reference point for the next date
    // check.
    if (isDateChanged(gameData)) gameData.userData.followCountPerDay = 0;
    gameData.userData.followCountPerDay += 1;
    gameData.userData.lastFollowTime = System.currentTimeMillis();
  }

  public static int getFollowCountPerDay(GameData gameData) {
    // On a new day this reads 0 but does not clear the stored value; the reset happens in the next
    // addFollowCountPerDay.
    return isDateChanged(gameData) ? 0 : gameData.userData.followCountPerDay;
  }

  private static boolean isDateChanged(GameData gameData) {
    // Day boundaries use the Asia/Tokyo zone whatever the device's zone is.
    return DatetimeUtils.isDateChanged(TimeZone.getTimeZone("Asia/Tokyo"), gameData.userData.lastFollowTime, System.currentTimeMillis(), 1);
  }

  /**
   * In this class, every failure path passes data as null, and error is null whenever the body
   * could not be parsed.
   */
  public static abstract class SocialCallback<T> {
    public abstract void onSuccess(T data);

    public abstract void onFailure(int status, ErrorRes error, T data);
  }
}
