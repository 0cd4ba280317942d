/*
 * Builds the shop screen state. It picks one active campaign at construction and creates one
 * PurchaseTabModel per TabType in declaration order. It fills every tab's items through the
 * environment's IAP manager before the constructor returns. The first tab starts selected, and
 * currentTab is left public for the view to switch. The first-purchase dialog check also records
 * the time the dialog was shown, and the end-date formatters read second-based timestamps from the
 * session's sale and bonus data.
 */
package com.quatera.school.scene.purchase.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.Environment;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.FirstPurchaseCampaignManager;
import com.quatera.school.logic.PurchaseBonusManager;
import com.quatera.school.logic.SaleManager;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PurchaseModel {
    private final Environment environment;
    private final GameData gameData;

    public final Campaign campaign;

    public final Array<PurchaseTabModel> tabs;
    public PurchaseTabModel currentTab;

    public PurchaseModel(Environment environment, GameData gameData) {
        this.environment = environment;
        this.gameData = gameData;

        // Fixed for the model's lifetime, so a campaign that starts or ends while the screen is
        // open is not reflected here.
        campaign = getCampaign();

        PurchaseTabModel.TabType[] tabTypes = PurchaseTabModel.TabType.values();
        tabs = new Array<>(true, tabTypes.length, PurchaseTabModel.class);

        for (PurchaseTabModel.TabType type : tabTypes) {
            tabs.add(new PurchaseTabModel(gameData, type));
        }

        currentTab = tabs.get(0);

        // 全TabのItemを生成
        for (PurchaseTabModel tab : tabs) {
            tab.setUpItems(environment.getIapManager());
        }
    }

    private Campaign getCampaign() {
        long now = System.currentTimeMillis();
        // A sale wins over a purchase bonus when both are active at the same instant.
        if (SaleManager.hasSale(gameData, now)) {
            return Campaign.sale;
        }
        if (PurchaseBonusManager.hasPurchaseBonus(gameData, now)) {
            return Campaign.bonus;
        }
        return Campaign.none;
    }

    public enum Campaign {
        none,
        sale,
        bonus,
        ;
    }

    public boolean shouldShowFirstPurchaseDialog() {
        // shouldShowFirstPurchaseDialogとupdateLastShowDialogを一緒に実行する
        long now = System.currentTimeMillis();
        // Both calls share one timestamp, so the recorded show time equals the one used for the
        // check.
        if (FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInShop(gameData, environment.getTimeZone(), now)) {
            FirstPurchaseCampaignManager.updateLastShowDialogInShop(gameData, now);
            return true;
        }
        return false;
    }

    @Deprecated
    public boolean shouldShowSaleDialog() {
        return false;
    }

    @Deprecated
    public boolean shouldShowPurchaseBonusDialog() {
        return false;
    }

    public String formatSaleEndDate(TimeZone timeZone) {
        // endDate is in seconds and is converted to milliseconds before being formatted as
        // month/day hour:minute in the given zone.
        return DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, TimeUnit.SECONDS.toMillis(gameData.sessionData.sale.endDate));
    }

    public String formatBonusEndDate(TimeZone timeZone) {
        return DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, TimeUnit.SECONDS.toMillis(gameData.sessionData.purchaseBonus.endDate));
    }
}
