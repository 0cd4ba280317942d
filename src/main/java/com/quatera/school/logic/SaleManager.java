/*
 * Loads the current sale from the campaign API and keeps the response in sessionData.sale. Sale
 * checks, popup decisions and popup bookkeeping all read that stored value. fetch sets it on the
 * game thread before calling onSuccess. hasSale tests the time window, and
 * shouldShowSaleDialogInFarm adds tutorial and announcement checks. The update methods record
 * which sale's popup was shown and when, and flag the save data.
 */
package com.quatera.school.logic;

import com.quatera.school.api.campaign.Sale;
import com.quatera.school.api.campaign.model.SaleReq;
import com.quatera.school.api.campaign.model.SaleRes;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.RootStage;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * クーポン・セールのロジックをまとめたもの
 */
public class SaleManager {

    private SaleManager() {
    }

    /**
     * セール情報を取得する
     *
     * @param rootStage {@link RootStage}
     * @param onSuccess コールバック
     * @param onFailure コールバック
     */
    public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        final SaleReq saleReq = new SaleReq();
        // The request carries the player's code and the OS reported by the environment.
        saleReq.code = rootStage.gameData.coreData.code;
        saleReq.targetType = rootStage.environment.getOS();

        final Sale request = new Sale("https://api.example/c/campaign/sale", saleReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final SaleRes response) {
                super.onSuccess(response);

                // The response is stored and the caller's success callback runs on the game
                // thread, so game code sees sessionData.sale set before onSuccess runs.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.sale = response;
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] content) {
                super.onFailure(statusCode, content);
                // Unlike success, failure calls the callback directly on whichever thread delivers
                // it, without runGameThread.
                onFailure.run();
            }
        };
        rootStage.connectionManager.post(request);
    }

    /**
     * セール期間中か否かを返す
     *
     * @param gameData {@link GameData}
     * @param serverTime ミリ秒単位の時間
     * @return true: セール期間中 false: 期間外
     */
    public static boolean hasSale(GameData gameData, long serverTime) {
        // startDate and endDate are in seconds and are converted to milliseconds; for example,
        // 1000 s becomes 1,000,000 ms. Both ends of the window are inclusive.
        final long start = TimeUnit.SECONDS.toMillis(gameData.sessionData.sale.startDate);
        final long end = TimeUnit.SECONDS.toMillis(gameData.sessionData.sale.endDate);
        return start <= serverTime && serverTime <= end;
    }

    /**
     * ショップ画面でポップアップを表示するかどうかを判定する(常にfalse)
     *
     * @param gameData {@link GameData}
     * @param serverTime ミリ秒単位の時間
     * @param serverTimeZone タイムゾーンのインスタンス
     * @return 常にfalse
     */
    @Deprecated
    public static boolean shouldShowSaleDialogInShop(GameData gameData, long serverTime, TimeZone serverTimeZone) {
        // Returns false whatever the arguments.
        return false;
    }

    /**
     * 農場画面でポップアップを表示するかどうかを判定する
     *
     * @param gameData {@link GameData}
     * @param now ミリ秒単位の時間
     * @param serverTimeZone タイムゾーンのインスタンス
     * @return true: 表示する false: 表示しない
     */
    public static boolean shouldShowSaleDialogInFarm(GameData gameData, long now, TimeZone serverTimeZone) {
        // No popup appears until tutorial_progress reaches 100.
        if (gameData.coreData.tutorial_progress < 100) {
            return false;
        }
        if (!hasSale(gameData, now)) {
            return false;
        }
        // The final decision passes the fixed value 4 and the date formatted as an integer in the
        // server time zone to UserDataManager.isAnnouncement.
        return UserDataManager.isAnnouncement(gameData, 4, DatetimeUtils.formatDateInt(serverTimeZone, now));
    }

    /**
     * ポップアップを表示した時間の更新
     *
     * @param gameData {@link GameData}
     * @param nowTime ミリ秒単位の時間
     */
    public static void updateLastShowDialogInShop(GameData gameData, long nowTime) {
        // Records the sale id with the time, so both describe the same shown sale.
        gameData.userData.saleData.lastShowIdInShop = gameData.sessionData.sale.saleId;
        gameData.userData.saleData.lastShowDialogInShop = nowTime;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * ポップアップを表示した時間の更新
     *
     * @param gameData {@link GameData}
     * @param nowTime ミリ秒単位の時間
     */
    public static void updateLastShowDialogInFarm(GameData gameData, long nowTime) {
        // Same as the shop variant, but stored in the farm fields.
        gameData.userData.saleData.lastShowIdInFarm = gameData.sessionData.sale.saleId;
        gameData.userData.saleData.lastShowDialogInFarm = nowTime;
        gameData.sessionData.isModifySaveData = true;
    }
}
