/*
 * Fetches welcome package offer data from the server into session state and decides whether the
 * offer can be bought. Unlocking stamps the current time once the player reaches a set level;
 * canPurchase then needs that stamp, a known price, no earlier purchase, pending receipt or
 * in-progress IAP, no mail coupon with reasonCode 8, and a check time inside the limit window. The
 * other methods read sessionData.welcomePackageData, which fetch's success fills in, and
 * addPurchased records a purchase there.
 */
package com.quatera.school.logic;

import com.quatera.school.api.mailbox.model.Mailbox;
import com.quatera.school.api.user.WelcomePackage;
import com.quatera.school.api.user.model.WelcomePackageReq;
import com.quatera.school.api.user.model.WelcomePackageRes;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.Receipt;
import com.quatera.school.entity.staticdata.Setting;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.iap.IapManager;

import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class WelcomePackageManager {

    private WelcomePackageManager() {
    }

    /**
     * Sends the user code; on success the response is stored and success runs on the game thread
     * via runGameThread, while failure runs directly in the failure callback.
     */
    public static void fetch(RootStage rootStage, Runnable success, Runnable failure) {
        WelcomePackageReq req = new WelcomePackageReq();
        GameData gameData = rootStage.gameData;
        req.code = gameData.coreData.code;
        WelcomePackage welcomePackage = new WelcomePackage("https://api.example/c/user/welcome_package2", req, gameData.sessionData) {
            @Override
            public void onSuccess(WelcomePackageRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.welcomePackageData = response;
                        success.run();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] response) {
                super.onFailure(statusCode, response);
                failure.run();
            }
        };
        rootStage.connectionManager.post(welcomePackage);
    }

    /**
     * デフォルトの購入対象product_idを取得する
     */
    public static String getDefaultProductId(GameData gameData) {
        // The first package item is the default; an empty list gives an empty id.
        if (gameData.sessionData.welcomePackageData.welcomePackageItems.length == 0) {
            return "";
        } else {
            return gameData.sessionData.welcomePackageData.welcomePackageItems[0].product_id;
        }
    }

    /**
     * 必要レベルに達していて、アンロックされていなければアンロックする
     */
    public static boolean checkUnlock(GameData gameData) {
        // Unlocks once: below specialpack1_start_lv, or with a start time already set, it returns
        // false with no change; otherwise it records the current time in milliseconds and marks
        // save data modified.
        if (gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().specialpack1_start_lv) {
            return false;
        }
        if (gameData.userData.welcome_package_start > 0) {
            return false;
        }
        gameData.userData.welcome_package_start = System.currentTimeMillis();
        gameData.sessionData.isModifySaveData = true;
        return true;
    }

    public static boolean canPurchase(GameData gameData, IapManager iapManager, long timespanForCheckTime) {
        String productId = getDefaultProductId(gameData);
        if (!gameData.sessionData.priceStrings.containsKey(productId)) {
            return false;
        }
        String[] purchasedPackages = gameData.sessionData.welcomePackageData.purchasedPackages;
        for (String purchased : purchasedPackages) {
            if (productId.equals(purchased)) {
                return false;
            }
        }
        if (gameData.userData.welcome_package_start == 0) {
            return false;
        }

        Setting setting = SettingHolder.INSTANCE.getSetting();
        // The window is specialpack1_limit_time hours from the unlock stamp; with 48 hours,
        // unlocking at t rejects any check time later than t + 172800000 ms.
        long timespanForLimitTime = TimeUnit.HOURS.toMillis(setting.specialpack1_limit_time);
        long limitTime = gameData.userData.welcome_package_start + timespanForLimitTime;
        if (timespanForCheckTime > limitTime) {
            return false;
        }

        // 同じproduct_idのReceiptが残っている場合は購入不可
        for (Receipt receipt : gameData.localSaveData.receipts) {
            if (productId.equals(receipt.productId)) {
                return false;
            }
        }

        // reasonCodeが8のCouponがMailboxにある場合は購入不可
        for (Mailbox mailbox : gameData.sessionData.mailList) {
            if (mailbox.coupon.reasonCode == 8) {
                return false;
            }
        }

        // Last gate: the product must not be mid-purchase in the IAP manager.
        return !iapManager.isProcessing(productId);
    }

    public static boolean shouldShowDialogInFarm(GameData gameData, IapManager iapManager, TimeZone timeZone, long currentTime) {
        // Shown only when UserDataManager.isAnnouncement accepts kind 2 for the date of
        // currentTime in timeZone and canPurchase passes at currentTime.
        if (!UserDataManager.isAnnouncement(gameData, 2, DatetimeUtils.formatDateInt(timeZone, currentTime))) {
            return false;
        }
        return canPurchase(gameData, iapManager, currentTime);
    }

    public static void addPurchased(GameData gameData, String productId) {
        // Grows the array by one and writes the id in the last slot so a later canPurchase sees
        // it; duplicates are not checked and save data is not marked modified.
        String[] purchasedPackages = gameData.sessionData.welcomePackageData.purchasedPackages;
        gameData.sessionData.welcomePackageData.purchasedPackages = Arrays.copyOf(purchasedPackages, purchasedPackages.length + 1);
        gameData.sessionData.welcomePackageData.purchasedPackages[gameData.sessionData.welcomePackageData.purchasedPackages.length - 1] = productId;
    }
}
