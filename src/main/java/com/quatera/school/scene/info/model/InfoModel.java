/*
 * Wraps one InfoData together with the session language to produce display strings. getName picks
 * a localized reward name by rewardType, looking up static holders by rewardId. getTimeLeft and
 * getTimeLeftUnit turn limitDateTime into a number and a matching unit. Each of the two time
 * methods recomputes the remaining time on its own call.
 */
package com.quatera.school.scene.info.model;

import com.quatera.school.constant.Lang;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.DatetimeUtils;

public class InfoModel {
    public final InfoData infoData;
    private final Lang lang;

    public InfoModel(InfoData infoData, RootStage rootStage) {
        this.infoData = infoData;
        // The language is read once at construction, so later session language changes are not
        // reflected by this instance.
        this.lang = rootStage.gameData.sessionData.lang;
    }

    public String getName() {
        switch (infoData.rewardType) {
            case 2:
                return LocalizeHolder.INSTANCE.getText("in_xp");
            case 4:
                return LocalizeHolder.INSTANCE.getText("in_ruby");
            // Types 5, 7, 8 and 12 all resolve their name through ItemHolder by rewardId.
            case 5: // fall through
            case 7: // fall through
            case 8: // fall through
            case 12:
                return ItemHolder.INSTANCE.findById(infoData.rewardId).getName(lang);
            case 3:
                return LocalizeHolder.INSTANCE.getText("in_shell");
            case 6:
                return ShopHolder.INSTANCE.findById(infoData.rewardId).getName(lang);
            case 15:
                return RoomShopHolder.INSTANCE.findById(infoData.rewardId).getName(lang);
            case 16:
                return CharaHolder.INSTANCE.findById(infoData.rewardId).getName(lang);
            // An unknown type only logs and returns null, so callers receive null as the name.
            default: {
                Logger.debug(String.format("Unexpected coupon reward type[%d] is not defined(rewardType=%d, rewardCount=%d rewardId=%d).", infoData.rewardType, infoData.rewardType, infoData.rewardCount, infoData.rewardId));
                return null;
            }
        }
    }

    public String getTimeLeft() {
        // A limitDateTime of 0 means no limit and yields an empty string.
        if (infoData.limitDateTime == 0) {
            return "";
        }
        // limitDateTime is in seconds, and multiplying by 1000L converts it to milliseconds in
        // long arithmetic.
        long left = DatetimeUtils.getRestTime(infoData.limitDateTime * 1000L);
        // Integer division truncates toward the smaller value. Under a minute still reports "1",
        // and 90 minutes (5,400,000 ms) reports "1" with an hour unit.
        if (left < 60000L) {
            return String.valueOf(1);
        } else if (left < 3600000L) {
            return String.valueOf(left / 60000L);
        } else if (left < 86400000L) {
            return String.valueOf(left / 3600000L);
        } else {
            return String.valueOf(left / 86400000L);
        }
    }

    public String getTimeLeftUnit() {
        if (infoData.limitDateTime == 0) {
            return "";
        }
        long left = DatetimeUtils.getRestTime(infoData.limitDateTime * 1000L);
        // These thresholds mirror getTimeLeft, so the unit matches the number shown there: minutes
        // below an hour, hours below a day, days otherwise.
        if (left < 60000L) {
            return LocalizeHolder.INSTANCE.getText("w_min");
        } else if (left < 3600000L) {
            return LocalizeHolder.INSTANCE.getText("w_min");
        } else if (left < 86400000L) {
            return LocalizeHolder.INSTANCE.getText("w_hr");
        } else {
            return LocalizeHolder.INSTANCE.getText("w_day");
        }
    }
}
