/*
 * One roulette campaign from the server. It holds titles and messages in two languages, start and
 * end times, a client version, and an item set id with a nested Itemset. It also carries unit and
 * firstUnit values, a priority, a target type and a ticket count. executed is 0 when the roulette
 * has not been run and 1 when it has.
 */
package com.quatera.school.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;
import com.quatera.school.logic.DatetimeUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Roulette {
    public String id;
    public int type;
    public int executed; // 0:未実行 1:実行済み
    public String titleJa;
    public String messageJa;
    public String titleEn;
    public String messageEn;
    public long startDate;
    public long endDate;
    public String clientVersion;
    public long itemSet;
    public int unit;
    public int firstUnit;
    public int priority;
    public int targetType;
    public String remarks;
    public Itemset itemSets;
    public int ticket;

    /**
     * JA returns titleJa; EN and every other value return titleEn, so the EN case and the default
     * give the same result.
     */
    public String getTitle(Lang lang) {
        switch (lang) {
            case JA:
                return titleJa;
            case EN:
                return titleEn;
            default:
                return titleEn;
        }
    }

    /**
     * Same language rule as getTitle, applied to the message text.
     */
    public String getMessage(Lang lang) {
        switch (lang) {
            case JA:
                return messageJa;
            case EN:
                return messageEn;
            default:
                return messageEn;
        }
    }

    /**
     * Only executed == 1 prints the executed label; any other value, not just 0, prints the
     * not-executed label. The id and ticket fields are left out of the output.
     */
    @Override
    public String toString() {
        return "Roulette { titleJa:" + titleJa
                + " executed:" + (executed == 1 ? "実行済" : "未実行")
                + " messageJa:" + messageJa
                + " titleEn:" + titleEn
                + " messageEn:" + messageEn
                + " startDate:" + DatetimeUtils.formatDate(startDate)
                + " endDate:" + DatetimeUtils.formatDate(endDate)
                + " clientVer:" + clientVersion
                + " itemSet:" + itemSet
                + " type:" + type
                + " firstUnit:" + firstUnit
                + " unit:" + unit
                + " priority:" + priority
                + " targetType:" + targetType
                + " remarks;" + remarks
                + " targetType:" + targetType
                + " itemSets:" + itemSets
                + " }";
    }
}
