/*
 * Builds the player's info list, which merges locally stored notices with server mailbox coupons,
 * and grants the rewards those entries carry. The receive methods first apply each reward to
 * GameData through the manager classes. They then drop local entries from user data and confirm
 * remote coupons with one mailbox-read request that also carries the compressed save data. Callers
 * learn the outcome through InfoCallback, always on the game thread once the request runs. Entries
 * created from coupons get type 5, and that type is what routes them to the server instead of
 * local removal.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.HttpClient;
import com.quatera.school.api.mailbox.MailRead;
import com.quatera.school.api.mailbox.model.Coupon;
import com.quatera.school.api.mailbox.model.MailReadReq;
import com.quatera.school.api.mailbox.model.MailReadRes;
import com.quatera.school.api.mailbox.model.Mailbox;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.SearchCharacter;
import com.quatera.school.entity.staticdata.SearchCharacterHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.ApiCause.CauseType;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.gacha.GachaLogic;
import com.quatera.school.scene.ranking.RankingEventScene;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Stateless holder of static helpers; the private constructor keeps it from being instantiated.
 */
public class InfoManager {
    private InfoManager() {
    }

    /**
     * Local entries come first, followed by one converted entry per session mailbox, so the index
     * order follows that split.
     */
    public static Array<InfoData> createInfoList(GameData gameData) {
        Array<InfoData> result = new Array<>();
        for (InfoData local_info_data : gameData.userData.local_info_data) {
            result.add(local_info_data);
        }
        for (Mailbox mail : gameData.sessionData.mailList) {
            result.add(toInfoData(gameData, mail.coupon));
        }
        return result;
    }

    /**
     * Copies a coupon into a fresh InfoData in the session language; the type is fixed at 5 so
     * isRemoteInfoData later treats it as a server coupon.
     */
    private static InfoData toInfoData(GameData gameData, Coupon couponData) {
        InfoData result = new InfoData();
        result.id = couponData.id;
        result.type = 5;
        result.title = couponData.getTitle(gameData.sessionData.lang);
        result.note = couponData.getMessage(gameData.sessionData.lang);
        result.rewardType = couponData.presentType;
        // A presentCode that does not parse as an int (null, text, or a value past int range)
        // leaves rewardId at its default.
        if (isNumber(couponData.presentCode)) {
            result.rewardId = Integer.parseInt(couponData.presentCode);
        }
        // The coupon value is truncated by the cast, so 2.9 becomes 2.
        result.rewardCount = (int) couponData.value;
        result.createDateTime = couponData.startDate;
        result.limitDateTime = couponData.endDate;
        result.reasonCode = couponData.reasonCode;
        result.orderId = couponData.orderId;
        return result;
    }
    /**
     * Setting the modify flag marks the save data as changed so the new notice is persisted.
     */
    static public void addLocalInfoData(GameData gameData, InfoData info) {
        gameData.userData.local_info_data.add(info);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Besides dropping each entry from local storage, credits the collection whose id is encoded
     * after a colon in the entry id.
     */
    private static void removeLocalInfoData(GameData gameData, Array<InfoData> infoDataArray) {
        for (InfoData infoData : infoDataArray) {
            if (infoData.id != null) {
                int collectionId = getCollectionId(infoData.id);
                if(collectionId != -1) {
                    CollectionManager.receiveFromInfo(gameData, collectionId);
                }
            }
            // The contains check means entries already gone from local storage are skipped without
            // error.
            if (gameData.userData.local_info_data.contains(infoData)) {
                gameData.userData.local_info_data.remove(infoData);
            }
        }
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Relies on Integer.parseInt throwing for null, empty, non-digit or out-of-range text; any
     * exception counts as not a number.
     */
    private static boolean isNumber(String text) {
        try {
            Integer.parseInt(text);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Accepts only ids with exactly two colon-separated parts and a numeric second part: "x:12"
     * gives 12, while "x:y" and "a:b:3" give -1.
     */
    private static int getCollectionId(String id) {
        String[] idArray = id.split(":");
        if (idArray.length == 2 && isNumber(idArray[1])) {
            return Integer.parseInt(idArray[1]);
        }
        return -1;
    }

    /**
     * Reports the end of a receive call; when a server request is made it is invoked from the game
     * thread.
     */
    public interface InfoCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Converts each coupon to a remote entry and delegates, so all of them are granted and then
     * confirmed in one request.
     */
    public static void receiveAll(RootStage rootStage, FarmScene farmScene, Coupon[] couponArray, InfoCallback callback) {
        Array<InfoData> infoDataArray = new Array<>();
        for(Coupon coupon : couponArray) {
            infoDataArray.add(toInfoData(rootStage.gameData, coupon));
        }
        receiveAll(rootStage, farmScene, infoDataArray, callback);
    }

    /**
     * Rewards are applied to GameData before the server confirms anything; the collected remote
     * entries are sent afterwards, and local ones are deleted right away.
     */
    public static void receiveAll(final RootStage rootStage, final FarmScene farmScene, Array<InfoData> target, final InfoCallback callback) {
        final Array<InfoData> mailList = new Array<InfoData>(InfoData.class);
        final Array<InfoData> localList = new Array<InfoData>(InfoData.class);
        for (InfoData item : target) {
            switch (item.rewardType) {
                case 2:
                    // The coupon id goes into the ApiCause text so each grant is attributed to its
                    // coupon.
                    UserDataManager.addXp(rootStage.gameData, item.rewardCount, new ApiCause(CauseType.COUPON, "coupon_id=" + item.id));
                    break;
                case 3:
                    UserDataManager.addShell(rootStage.gameData, item.rewardCount, new ApiCause(CauseType.COUPON, "coupon_id=" + item.id));
                    // Shell rewards also advance the shell milestone; the runnable passed along
                    // opens the ranking event scene queue.
                    RankingEventManager.addMilestoneProgress(rootStage.gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0, item.rewardCount, new Runnable() {
                        @Override
                        public void run() {
                            new RankingEventScene(
                                    rootStage,
                                    farmScene,
                                    RankingEventManager.RankingEventStatus.EVENT
                            ).showQueue();
                        }
                    });
                    break;
                case 4:
                    // With reason code 4 the grant is recorded under RUBY_SHOP and carries the
                    // order id; every other reason counts as a plain coupon.
                    if (item.reasonCode == 4) {
                        ApiCause cause = new ApiCause(CauseType.RUBY_SHOP, "coupon_id=" + item.id);
                        cause.id = item.orderId;
                        UserDataManager.addRuby(rootStage.gameData, item.rewardCount, cause);
                    } else {
                        UserDataManager.addRuby(rootStage.gameData, item.rewardCount, new ApiCause(CauseType.COUPON, "coupon_id=" + item.id));
                    }
                    break;
                case 5:
                case 7:
                case 8:
                case 12:
                    // 倉庫
                    WarehouseManager.addWarehouse(rootStage.gameData, item.rewardId, item.rewardCount);
                    break;
                // Reason code 6 chooses the gacha variant of the collection flag; any other code
                // marks an ordinary purchase.
                case 6:
                    UserDataManager.updateLockedNewDecos(rootStage.gameData, item.rewardId);
                    UserDataManager.addStorage(rootStage.gameData, item.rewardId, item.rewardCount);
                    Shop shop = ShopHolder.INSTANCE.findById(item.rewardId);
                    if (item.reasonCode == 6) {
                        CollectionManager.setGachaDecoPurchased(rootStage.gameData, shop);
                    } else {
                        CollectionManager.setDecoPurchased(rootStage.gameData, shop);
                    }
                    break;
                // The id is also queued in new_home_deco, which assumes homeData is present for
                // this reward type.
                case 15:
                    HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, item.rewardId, item.rewardCount);
                    rootStage.gameData.homeData.new_home_deco.add(item.rewardId);
                    RoomShop roomShop = RoomShopHolder.INSTANCE.findById(item.rewardId);
                    if(item.reasonCode == 6) {
                        CollectionManager.setGachaRoomDecoPurchased(rootStage.gameData, roomShop);
                    } else {
                        CollectionManager.setRoomDecoPurchased(rootStage.gameData, roomShop);
                    }
                    break;
                // For a character already owned, the whole count becomes duplication items. For a
                // new one, the character is added and only the surplus is converted: a count of 3
                // gives the character plus 2 items.
                case 16:
                    if(CharacterHouseLogic.isAcquiredChara(rootStage.gameData, item.rewardId)) {
                        addDuplicationItemOf(rootStage.gameData, item.rewardId, item.rewardCount);
                    } else {
                        CharacterHouseLogic.addChara(rootStage.gameData, item.rewardId);
                        Chara chara = CharaHolder.INSTANCE.findById(item.rewardId);
                        CollectionManager.setGachaCharaPurchased(rootStage.gameData, chara);
                        if(item.rewardCount > 1) {
                            addDuplicationItemOf(rootStage.gameData, item.rewardId, item.rewardCount - 1);
                        }
                    }
                    break;
                default:
                    break;
            }//end switch
            // The split happens after granting, so local and remote entries alike get their
            // rewards before the lists diverge.
            if (isRemoteInfoData(item)) {
                mailList.add(item);
            } else {
                localList.add(item);
            }
        }
        // Turns the menu badge on when collection stars remain undisplayed, which the grants above
        // may have added.
        if (CollectionManager.getTotalStarNotDisplay(rootStage.gameData) > 0) {
            farmScene.iconLayer.showMenuBadge(true);
        }
        removeLocalInfoData(rootStage.gameData, localList);
        // With no remote entries there is nothing to confirm, so success is reported right away on
        // the calling thread.
        if (mailList.size > 0) {
            sendReceiveRequest(rootStage, mailList, callback);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Converts surplus copies of a character into the warehouse item chosen for its rarity.
     */
    private static void addDuplicationItemOf(GameData gameData, int charaId, int count) {
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(charaId);
        int rewardItemId = GachaLogic.getItemIdOfDuplicationReward(searchCharacter.rarity);
        WarehouseManager.addWarehouse(gameData, rewardItemId, count);
    }

    private static boolean isRemoteInfoData(InfoData data) {
        return data.type == 5;
    }

    /**
     * Single-entry form of receiveAll.
     */
    public static void receive(RootStage rootStage, FarmScene farmScene, InfoData target, InfoCallback callback) {
        receiveAll(rootStage, farmScene, Array.with(target), callback);
    }

    /**
     * Packs the coupon ids together with a full snapshot of core, user, tile and home data into
     * one request. Any serialization failure reports failure and returns before anything is
     * posted.
     */
    private static void sendReceiveRequest(final RootStage rootStage, final Array<InfoData> infoDatas, final InfoCallback callback) {
        // Stamped before the CoreData copy below so the request carries the current device time.
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();

        MailReadReq req = new MailReadReq();
        req.code = rootStage.gameData.coreData.code;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.couponIds = new ArrayList<String>(infoDatas.size);
        for (InfoData e : infoDatas) {
            req.couponIds.add(e.id);
        }
        req.coreData = new CoreData(rootStage.gameData.coreData);

        ObjectMapper mapper = new ObjectMapper();
        try {
            // save_version is updated before serializing so the sent user data carries the running
            // app version.
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            req.userData = ZlibUtils.deflate(mapper.writeValueAsString(rootStage.gameData.userData).getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            callback.onFailure();
            return;
        }

        try {
            req.tiles = ZlibUtils.deflate(rootStage.saveDataManager.tileDataToJson(rootStage.gameData.tiles).getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug(e.toString());
            callback.onFailure();
            return;
        }

        req.targetType = rootStage.environment.getOS();
        // Home data is optional; when it is null the request goes out without it.
        if (rootStage.gameData.homeData != null) {
            try {
                req.homeData = ZlibUtils.deflate(rootStage.saveDataManager.homeDataToJson(rootStage.gameData.homeData).getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("convert error homeData:", e);
                callback.onFailure();
                return;
            }
        }
        req.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);

        MailRead read = new MailRead("https://app.example/c/mailbox/read", req, rootStage.gameData.sessionData) {

            // Forces the reported result state to an error once onFailure has run, while keeping
            // the parent's maintenance and retry details.
            private boolean isError = false;

            @Override
            public HttpClient.ResultState getResultState() {
                HttpClient.ResultState src = super.getResultState();
                return new HttpClient.ResultState(isError, src.getMaintenanceRes(), src.isRetry(), src.getRetryCount());
            }

            @Override
            public void onSuccess(MailReadRes json) {
                super.onSuccess(json);
                // The session mail list is changed and the caller is notified on the game thread,
                // not on the network callback thread.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        removeMailboxFromSessionMailList(rootStage, infoDatas);
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(int status, byte[] json) {
                // Resetting this timestamp records that the last save-data send did not succeed;
                // isError is set before super.onFailure so any result state read from then on
                // reports an error.
                rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1;
                isError = true;
                super.onFailure(status, json);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        };
        rootStage.connectionManager.post(read);
    }

    /**
     * Removes the confirmed coupons from the session mail list by building a probe Mailbox that
     * carries only the coupon id.
     */
    private static void removeMailboxFromSessionMailList(final RootStage rootStage, final Array<InfoData> infoDatas) {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Array<Mailbox> mailList = rootStage.gameData.sessionData.mailList;
                for (InfoData infoData : infoDatas) {
                    // removeValue with identity false compares with equals, so the probe is
                    // matched through Mailbox equality rather than by reference.
                    Mailbox b = new Mailbox();
                    b.coupon = new Coupon();
                    b.coupon.id = infoData.id;
                    mailList.removeValue(b, false);
                }
            }
        });
    }

    /**
     * The rubies are credited under RUBY_SHOP with the order id before the request is sent, and
     * the coupon is confirmed as a single remote entry.
     */
    public static void receivePurchasedRuby(RootStage rootStage, Coupon coupon, InfoCallback callback) {
        int value = (int)coupon.value;
        ApiCause cause = new ApiCause(CauseType.RUBY_SHOP, "coupon_id=" + coupon.id);
        cause.id = coupon.orderId;
        UserDataManager.addRuby(rootStage.gameData, value, cause);
        InfoData data = new InfoData();
        data.id = coupon.id;
        data.type = 5;
        data.rewardCount = (int) coupon.value;
        data.rewardType = 4;
        sendReceiveRequest(rootStage, Array.with(data), callback);
    }

    /**
     * Grants each coupon under a WELCOME_PACKAGE cause and confirms them all in one request.
     * Unlike receiveAll it has no character case and never checks the reason code.
     */
    public static void receivePurchasedWelcomePackage(RootStage rootStage, IconLayer iconLayer, Coupon[] coupons, InfoCallback callback) {
        // Built unordered with capacity for every coupon, since each coupon is added.
        Array<InfoData> infoDataArray = Array.of(false, coupons.length, InfoData.class);
        for(Coupon coupon : coupons) {
            InfoData data = toInfoData(rootStage.gameData, coupon);
            infoDataArray.add(data);
            ApiCause cause = new ApiCause(CauseType.WELCOME_PACKAGE, "coupon_id=" + data.id);
            switch (coupon.presentType) {
                case 2:
                    UserDataManager.addXp(rootStage.gameData, data.rewardCount, cause);
                    break;
                case 3:
                    UserDataManager.addShell(rootStage.gameData, data.rewardCount, cause);
                    break;
                case 4:
                    UserDataManager.addRuby(rootStage.gameData, data.rewardCount, cause);
                    break;
                case 5:
                case 7:
                case 8:
                case 12:
                    // 倉庫
                    WarehouseManager.addWarehouse(rootStage.gameData, data.rewardId, data.rewardCount);
                    break;
                case 6:
                    UserDataManager.updateLockedNewDecos(rootStage.gameData, data.rewardId);
                    // The badge is shown only when setDecoPurchased reports true; storage is added
                    // afterwards either way.
                    if (CollectionManager.setDecoPurchased(rootStage.gameData, ShopHolder.INSTANCE.findById(data.rewardId))) {
                        iconLayer.showMenuBadge(true);
                    }
                    UserDataManager.addStorage(rootStage.gameData, data.rewardId, data.rewardCount);
                    break;
                case 15:
                    HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, data.rewardId, data.rewardCount);
                    if(CollectionManager.setRoomDecoPurchased(rootStage.gameData, RoomShopHolder.INSTANCE.findById(data.rewardId))) {
                        iconLayer.showMenuBadge(true);
                    }
                    rootStage.gameData.homeData.new_home_deco.add(data.rewardId);
                    break;
                default:
                    break;
            }//end switch
        }
        sendReceiveRequest(rootStage, infoDataArray, callback);
    }

    /**
     * Grants nothing itself: it only signals decoCallback for furniture (6) and room (15) rewards.
     * Only those coupons are confirmed with the server, and coupons of other types are left out of
     * the request.
     */
    public static void receiveLimitedDeco(RootStage rootStage, Coupon[] coupons, InfoCallback callback, LimitedDecoManager.LimitedDecoCallback decoCallback) {
        Array<InfoData> infoDataArray = new Array<>(true, coupons.length, InfoData.class);
        for(Coupon coupon :coupons) {
            InfoData data = toInfoData(rootStage.gameData, coupon);
            switch (data.rewardType) {
                case 6:
                    // 家具
                    decoCallback.rewardDeco();
                    infoDataArray.add(data);
                    break;
                case 15:
                    // 家のアイテム
                    decoCallback.rewardRoomDeco();
                    infoDataArray.add(data);
                    break;
                default:
                    break;
            }
        }
        // The request is posted even if no coupon matched, in which case its id list is empty.
        sendReceiveRequest(rootStage, infoDataArray, callback);
    }

    /**
     * Returns the empty string when there are no entries, so no number is shown; 3 entries give
     * "3".
     */
    public static String getBadgeText(GameData gameData) {
        int count = getInfoCount(gameData);
        if (count == 0) {
            return "";
        } else {
            return String.valueOf(count);
        }
    }

    /**
     * Counts local notices plus session mailbox coupons, the same sources that createInfoList
     * merges.
     */
    public static int getInfoCount(GameData gameData) {
        return gameData.userData.local_info_data.size() + gameData.sessionData.mailList.size;
    }

    /**
     * Rebuilds the session mail list from scratch, keeping only mailboxes whose present type is
     * one of the listed codes.
     */
    public static void refreshMailList(GameData gameData, Mailbox[] mailboxes) {
        gameData.sessionData.mailList.clear();
        for (Mailbox mailbox : mailboxes) {
            switch (mailbox.coupon.presentType) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 12:
                    break;
                case 15:
                case 16:
                    break;
                // continue applies to the for loop, so a mailbox with an unlisted type is never
                // added.
                default:
                    continue;
            }//end switch
            gameData.sessionData.mailList.add(mailbox);
        }
    }

    /**
     * True only for character rewards (type 16) while story progress 19 is anything other than
     * 100.
     */
    public static boolean isBeingLockedCharaReward(InfoData data, GameData gameData) {
        return data.rewardType == 16 && UserDataManager.getStoryProgress(gameData, 19) != 100;
    }

    public static boolean isFinishHomeTutorial(RootStage rootStage) {
        return true;
    }
}
