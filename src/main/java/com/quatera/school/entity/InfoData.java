/*
 * Jackson-mapped notice entry with an optional reward: the reward kind, id and count, creation and
 * limit times, its type and reason code, an order id, its own string id, and a title and note. The
 * nested classes hold the integer codes used in type, reasonCode and rewardType.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InfoData {
    public int rewardType;
    public int rewardId;
    public int rewardCount;
    public long createDateTime;
    public long limitDateTime;
    public int type;
    public int reasonCode;
    public String orderId;
    public String id;
    /**
     * Title and note show a dash until the data supplies text.
     */
    public String title = "-";
    public String note = "-";

    /**
     * Codes for type; they are not contiguous, so compare against these constants rather than by
     * range.
     */
    public static class Type {
        public static final int SERVER = 5;
        public static final int FIRST_PURCHASED = 6;
        public static final int COLLABORATION = 7;
        public static final int COLLECTION = 2;
        public static final int RANKING_EVENT = 10;
        public static final int TICKET_TRADE = 9;
    }

    /**
     * Codes for reasonCode.
     */
    public static class ReasonCode {
        public static final int RUBY_SHOP = 4;
        public static final int ROULETTE = 6;
        public static final int PURCHASE_BONUS = 7;
        public static final int WELCOME_PACKAGE = 8;
    }

    /**
     * Codes for rewardType; NONE is 0, which is also the default of an unset int field.
     */
    public static class RewardType {
        public static final int NONE = 0;
        public static final int COIN = 1;
        public static final int XP = 2;
        public static final int SHELL = 3;
        public static final int RUBY = 4;
        public static final int ITEM = 5;
        public static final int DECO = 6;
        public static final int EXPANSION = 7;
        public static final int DINNER = 8;
        public static final int MATERIAL = 12;
        public static final int ROOM_DECO = 15;
        public static final int SEARCH_CHARA = 16;
    }

}
