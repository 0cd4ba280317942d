/*
 * Fetches the server's list of time-limited decorations, keeps only the ones that match a farm or
 * room shop entry, runs purchases that upload a compressed snapshot of the player's save state,
 * and tracks which limited items the player has already seen. fetch posts a list request, and on
 * success updateLimitedDecoList rebuilds sessionData.limitedDecoList on the game thread before the
 * caller's runnable runs. purchase calls callback.pay first, serializes userData, tiles and
 * optional homeData, and posts the request. On success, receive refreshes the same list and passes
 * the coupons to InfoManager, which reports back through the caller's callback. isNewLimitDeco and
 * confirmedLimitDeco share userData.displayed_limited_deco: ids added by the second are skipped by
 * the first.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.HttpClient;
import com.quatera.school.api.limited_deco.LimitedDecoList;
import com.quatera.school.api.limited_deco.LimitedDecoPurchase;
import com.quatera.school.api.limited_deco.model.LimitedDeco;
import com.quatera.school.api.limited_deco.model.LimitedDecoListReq;
import com.quatera.school.api.limited_deco.model.LimitedDecoListRes;
import com.quatera.school.api.limited_deco.model.LimitedDecoPurchaseReq;
import com.quatera.school.api.limited_deco.model.LimitedDecoPurchaseRes;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.shop.ShopLogic;
import com.quatera.school.scene.shop.model.FarmShopTabModel;
import com.quatera.school.scene.shop.model.RoomShopTabModel;

import java.io.IOException;

public class LimitedDecoManager {

    /**
     * pay is called before any purchase request is built. rewardDeco and rewardRoomDeco are not
     * called in this class; the whole callback object is handed on to
     * InfoManager.receiveLimitedDeco.
     */
    public interface LimitedDecoCallback {
        void pay();

        void rewardDeco();

        void rewardRoomDeco();

        void onSuccess();

        void onFailure();
    }

    /**
     * The request carries the player's code, uuid, OS and app version. Success is applied on the
     * game thread. Failure calls onFailure straight from the request callback, without
     * super.onFailure and without switching threads.
     */
    public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        LimitedDecoListReq req = new LimitedDecoListReq();
        req.code = rootStage.gameData.coreData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.targetType = rootStage.environment.getOS();
        req.clientVersion = rootStage.environment.getAppVersion();

        LimitedDecoList listRequest = new LimitedDecoList("https://api.example/c/limited_deco/list", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final LimitedDecoListRes response) {
                super.onSuccess(response);
                // The session list is read by game code, so the update is posted to the game
                // thread, and the caller's onSuccess runs only after the filtered list is in
                // place.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLimitedDecoList(rootStage, response.limitedDecos);
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int responseCode, byte[] bytes) {
                onFailure.run();
            }
        };
        rootStage.connectionManager.post(listRequest);
    }

    /**
     * For callers that go on the same way whether or not the fetch worked: onComplete runs in both
     * cases.
     */
    public static void fetch(RootStage rootStage, final Runnable onComplete) {
        fetch(rootStage, onComplete, onComplete);
    }

    /**
     * Replaces the session list with the server's array, then drops entries that do not qualify
     * and stamps getLimitInfoTime with the time of this update.
     */
    private static void updateLimitedDecoList(RootStage rootStage, LimitedDeco[] limitedDecoLists) {
        rootStage.gameData.sessionData.limitedDecoList.clear();
        rootStage.gameData.sessionData.limitedDecoList.addAll(limitedDecoLists);

        // The loop walks a copy so that removeValue can shrink the live list without disturbing
        // the iteration. The copy holds the same references, so the identity match in
        // removeValue(limitedDeco, true) still finds each entry.
        Array<LimitedDeco> copy_eventList = new Array<>();
        copy_eventList.addAll(rootStage.gameData.sessionData.limitedDecoList);

        for (LimitedDeco limitedDeco : copy_eventList) {
            int eventId = limitedDeco.decoId;
            // Type 1 is checked against farm shop data and type 2 against room shop data; any
            // other type is dropped. For example, a type 1 entry whose Shop has always_sell_flag 1
            // is dropped with discount 0 and kept with discount 10. An entry whose id has no
            // static entry is always dropped.
            switch (limitedDeco.decoType) {
                case 1:
                    //農場
                    Shop shop = ShopHolder.INSTANCE.findById(eventId);
                    if (shop == null) {
                        rootStage.gameData.sessionData.limitedDecoList.removeValue(limitedDeco, true);
                    } else if (shop.always_sell_flag == 1 && limitedDeco.discount <= 0) {
                        //イベント限定で通常アイテムの場合は割引対象のみ
                        rootStage.gameData.sessionData.limitedDecoList.removeValue(limitedDeco, true);
                    }
                    break;
                case 2:
                    //部屋
                    RoomShop roomShop = RoomShopHolder.INSTANCE.findById(eventId);
                    if (roomShop == null) {
                        rootStage.gameData.sessionData.limitedDecoList.removeValue(limitedDeco, true);
                    } else if (roomShop.always_sell_flag == 1 && limitedDeco.discount <= 0) {
                        //イベント限定で通常アイテムの場合は割引対象のみ
                        rootStage.gameData.sessionData.limitedDecoList.removeValue(limitedDeco, true);
                    }
                    break;
                default:
                    rootStage.gameData.sessionData.limitedDecoList.removeValue(limitedDeco, true);
                    break;
            }
        }

        Logger.debug("LimitedDecoList:" + rootStage.gameData.sessionData.limitedDecoList.toString());
        rootStage.gameData.sessionData.getLimitInfoTime = System.currentTimeMillis();
    }

    /**
     * pay runs before serialization. If serialization then fails, onFailure follows pay and no
     * request is posted, so the caller must undo whatever pay did.
     */
    public static void purchase(final RootStage rootStage, final String limitedDecoUuid, final LimitedDecoCallback callback) {
        callback.pay();
        // device_time is stamped on the live coreData before the copy below, so the request
        // carries the new time.
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();

        LimitedDecoPurchaseReq req = new LimitedDecoPurchaseReq();
        req.code = rootStage.gameData.coreData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.limitedDecoId = limitedDecoUuid;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.targetType = rootStage.environment.getOS();
        req.coreData = new CoreData(rootStage.gameData.coreData);

        ObjectMapper mapper = new ObjectMapper();
        try {
            // save_version is written into the live userData before serializing, so the uploaded
            // snapshot carries the current app version.
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            // Each payload is JSON turned into UTF-8 bytes and then zlib-compressed. An
            // IOException in any of the three blocks logs, reports failure and returns.
            req.userData = ZlibUtils.deflate(mapper.writeValueAsString(rootStage.gameData.userData).getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            callback.onFailure();
            return;
        }

        try {
            req.tiles = ZlibUtils.deflate(rootStage.saveDataManager.tileDataToJson(rootStage.gameData.tiles).getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("tiles parse error:", e);
            callback.onFailure();
            return;
        }

        // homeData is optional; when it is null, req.homeData is left unset and the purchase still
        // goes ahead.
        if (rootStage.gameData.homeData != null) {
            try {
                req.homeData = ZlibUtils.deflate(rootStage.saveDataManager.homeDataToJson(rootStage.gameData.homeData).getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("homeData parse error:", e);
                callback.onFailure();
                return;
            }
        }

        req.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);

        LimitedDecoPurchase purchaseRequest = new LimitedDecoPurchase("https://api.example/c/limited_deco/purchase", req, rootStage.gameData.sessionData) {
            // Set by onFailure. getResultState then reports a network error even when the base
            // state does not, and keeps the maintenance, retry and retry-count values unchanged.
            private boolean error = false;

            @Override
            public HttpClient.ResultState getResultState() {
                HttpClient.ResultState resultState = super.getResultState();
                return new HttpClient.ResultState(resultState.isNetworkError() || error, resultState.getMaintenanceRes(), resultState.isRetry(), resultState.getRetryCount());
            }

            @Override
            public void onSuccess(final LimitedDecoPurchaseRes response) {
                super.onSuccess(response);
                // receive moves the rest of the work onto the game thread.
                LimitedDecoManager.receive(rootStage, response, callback);
            }

            @Override
            public void onFailure(int responseCode, byte[] bytes) {
                // The failure is marked before callback.onFailure is called. Unlike success, it is
                // not posted to the game thread.
                super.onFailure(responseCode, bytes);
                error = true;
                callback.onFailure();
            }
        };
        rootStage.connectionManager.post(purchaseRequest);
    }

    /**
     * On the game thread, refreshes the limited list from the purchase response, then gives the
     * returned coupons to InfoManager. The InfoCallback turns InfoManager's result into the
     * caller's onSuccess or onFailure, and the caller's callback is also passed in whole.
     */
    private static void receive(final RootStage rootStage, final LimitedDecoPurchaseRes response, final LimitedDecoCallback callback) {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                updateLimitedDecoList(rootStage, response.limitedDecos);
                InfoManager.receiveLimitedDeco(rootStage, response.coupons, new InfoManager.InfoCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailure();
                    }
                }, callback);
            }
        });
    }

    /**
     * Returns false until the limited collection is unlocked. After that it returns true on the
     * first entry that has not been displayed, whose type matches the mode (1 for FARM, 2 for
     * HOME), whose shop entry exists with a non-zero tab_number, and which is either not
     * always-sold or passes the tab model's display check. In FARM mode a type 2 entry never
     * counts. Any other mode returns false.
     */
    public static boolean isNewLimitDeco(GameData gameData, IconLayer.Mode mode) {
        // リミテッドコレクションオープン条件前の場合盤も表示しない
        if(!ShopLogic.unlockLimitedDecoLv(gameData)){
            return false;
        }

        for (LimitedDeco limitedDeco : gameData.sessionData.limitedDecoList) {
            // 表示直後の場合は盤も表示しない
            if (gameData.userData.displayed_limited_deco.contains(limitedDeco.id)) {
                continue;
            }

            if (mode == IconLayer.Mode.FARM) {
                // 農場画面の場合
                if (limitedDeco.decoType != 1) {
                    continue;
                }

                Shop shop = ShopHolder.INSTANCE.findById(limitedDeco.decoId);
                if (shop != null && shop.tab_number != 0) {
                    if(shop.always_sell_flag != 1|| FarmShopTabModel.checkDisplayAlwaysSellDeco(gameData,shop)){
                        return true;
                    }
                }
            }

            if (mode == IconLayer.Mode.HOME) {
                // 部屋画面の場合
                if (limitedDeco.decoType != 2) {
                    continue;
                }

                RoomShop roomShop = RoomShopHolder.INSTANCE.findById(limitedDeco.decoId);
                if (roomShop != null && roomShop.tab_number != 0) {
                    if(roomShop.always_sell_flag != 1|| RoomShopTabModel.checkDisplayAlwaysSellDeco(gameData,roomShop)){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Marks every entry of the current mode's type as displayed, without the shop and tab checks
     * that isNewLimitDeco applies. The badge for that mode then stays off until an id not yet
     * recorded arrives. The save is flagged as modified even if nothing was added.
     */
    public static void confirmedLimitDeco(GameData gameData, IconLayer.Mode mode) {
        for (LimitedDeco limitedDeco : gameData.sessionData.limitedDecoList) {

            if (mode == IconLayer.Mode.FARM && limitedDeco.decoType == 1) {
                // 農場画面の場合
                gameData.userData.displayed_limited_deco.add(limitedDeco.id);
            } else if (mode == IconLayer.Mode.HOME && limitedDeco.decoType == 2) {
                // 部屋画面の場合
                gameData.userData.displayed_limited_deco.add(limitedDeco.id);
            }
        }

        gameData.sessionData.isModifySaveData = true;
    }
}
