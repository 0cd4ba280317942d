/*
 * Holds one gacha as shown to the player, built from the API's Gacha with localized title and
 * message and an ItemModel for each entry of its item set. Pricing hinges on the one mutable
 * field, executedSingle. While it is 0 and a first price is set, getNextUnit returns firstUnit
 * instead of unit, and checkRun switches every later price check to the regular unit. A tutorial
 * gacha counts as a dia gacha, is always held and never gets the first-run price.
 */
package com.quatera.school.scene.gacha.model;

import com.quatera.school.api.gacha.model.Gacha;
import com.quatera.school.constant.Lang;

import java.util.Date;

public class GachaModel {

    public final String id;
    public final String title;
    public final String message;
    public final long startDate;
    public final long endDate;
    public final int firstUnit;
    public final int unit;
    public final int priority;
    public final GachaType gachaType;
    public final String remarks;
    public final ItemModel[] items;
    public final int ticket;
    public final int continuityCount;
    public final Lang lang;

    /**
     * Copied from the server; 0 means the first-price single run is still unused, and checkRun
     * sets it to 1 for the life of this object.
     */
    private int executedSingle;

    /**
     * チュートリアル時のガチャ
     */
    public final boolean isTutorial;

    public GachaModel(Gacha apiGacha, Lang lang) {
        this(apiGacha, lang, false);
    }

    public GachaModel(Gacha apiGacha, Lang lang, boolean isTutorial) {
        this.id = apiGacha.id;
        this.title = apiGacha.getTitle(lang);
        this.message = apiGacha.getMessage(lang);
        this.startDate = apiGacha.startDate;
        this.endDate = apiGacha.endDate;
        this.firstUnit = apiGacha.firstUnit;
        this.unit = apiGacha.unit;
        this.priority = apiGacha.priority;
        // Resolved before the item loop because each ItemModel uses the type to look up its name,
        // rarity and popup text.
        this.gachaType = GachaType.get(apiGacha.itemSets.itemType);
        this.remarks = apiGacha.remarks;
        this.items = new ItemModel[apiGacha.itemSets.items.length];
        for (int i = 0; i < items.length; i++) {
            this.items[i] = new ItemModel(apiGacha.itemSets.items[i], gachaType, lang);
        }
        this.executedSingle = apiGacha.executedSingle;
        this.ticket = apiGacha.ticket;
        this.continuityCount = apiGacha.continuityCount;
        this.lang = lang;
        this.isTutorial = isTutorial;
    }

    public boolean isDiaGacha() {
        // Any unit price of 1 or more makes it a dia gacha; the tutorial qualifies even at unit 0.
        return this.isTutorial || this.unit >= 1;
    }

    public boolean isMultipleDiaGacha() {
        // For example, a normal gacha with unit 150 and continuityCount 10 qualifies, while
        // continuityCount 1 does not.
        return (!this.isTutorial && isDiaGacha() && this.continuityCount >= 2);
    }

    public boolean isTicketGacha() {
        if (this.isTutorial) { return false;}
        return false;
    }

    public boolean isValidGacha() {
        return isDiaGacha() || isTicketGacha();
    }

    public boolean canRunByFirstDiscountPrice() {
        // A firstUnit of 0 still qualifies, so a free first run passes this check.
        return isDiaGacha() && (!this.isTutorial) && this.executedSingle == 0 && this.firstUnit >= 0;
    }

    public void checkRun() {
        this.executedSingle = 1;
    }

    public int getNextUnit() {
        // With firstUnit 50 and unit 150 this returns 50 before checkRun and 150 after it.
        return canRunByFirstDiscountPrice() ? this.firstUnit : this.unit;
    }

    /**
     * 初回販売の時のみ使用可能。通常ガチャ料金に対する、初回販売のガチャ料金の割引率を返す。
     */
    public int getDiscountPercentageOfFirstSale() {
        // The cast truncates toward zero: firstUnit 50 and unit 150 give 100 - 33.33, which
        // becomes 66.
        return (int) (100.0d - (100.0d * firstUnit / unit));
    }

    public boolean isBeingHeld() {
        if (this.isTutorial) { return true;}
        Date date = new Date();
        // Both bounds are inclusive: the gacha is held when startDate <= now <= endDate, with now
        // in epoch milliseconds.
        long target = date.getTime();
        if (this.startDate > target) return false;
        if (target > this.endDate) return false;
        return true;
    }

    @Override
    public String toString() {
        // Item ids are joined as {1, 2, 3}, so the log line lists ids rather than each ItemModel.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (int i = 0; i < items.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(items[i].id);
        }
        sb.append("}");
        return "GachaModel{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", itemSet=" + sb.toString() +
                ", type=" + gachaType +
                ", firstUnit=" + firstUnit +
                ", unit=" + unit +
                ", priority=" + priority +
                ", remarks='" + remarks + '\'' +
                ", executedSingle=" + executedSingle +
                ", ticket=" + ticket +
                ", continuityCount=" + continuityCount +
                ", isTutorial=" + this.isTutorial +
                '}';
    }
}
