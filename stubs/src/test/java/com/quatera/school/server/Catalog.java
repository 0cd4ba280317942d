// Stand-in for the game's server (not rebuilt): the content it serves (products, campaigns, gachas, events), ids from the bundled static data.
package com.quatera.school.server;

import com.quatera.school.api.campaign.model.BonusItem;
import com.quatera.school.api.campaign.model.BonusRes;
import com.quatera.school.api.campaign.model.SaleRes;
import com.quatera.school.api.event.model.EventRes;
import com.quatera.school.api.event.model.Goal;
import com.quatera.school.api.gacha.model.Gacha;
import com.quatera.school.api.gacha.model.Item;
import com.quatera.school.api.gacha.model.Itemset;
import com.quatera.school.api.limited_deco.model.LimitedDeco;
import com.quatera.school.api.ranking.model.Milestone;
import com.quatera.school.api.ranking.model.RankingBonus;
import com.quatera.school.api.ranking.model.RankingBonusDeco;
import com.quatera.school.api.ranking.model.RankingEventRes;
import com.quatera.school.api.ranking.model.RankingReward;
import com.quatera.school.entity.remotedata.Ruby;
import com.quatera.school.entity.remotedata.WelcomePackage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Everything here runs from an hour before the server started for two weeks (the ranking event
 * then totals for an hour and shows its results for a week). Each call builds fresh objects, so a
 * caller may fill in per-player values. Present types as InfoManager reads them: 2 XP, 3 shells,
 * 4 rubies, 5 warehouse item, 6 farm deco, 15 room deco, 16 character.
 */
final class Catalog {
    static final int PRESENT_XP = 2;
    static final int PRESENT_SHELL = 3;
    static final int PRESENT_RUBY = 4;
    static final int PRESENT_ITEM = 5;
    static final int PRESENT_DECO = 6;
    static final int PRESENT_ROOM_DECO = 15;
    static final int PRESENT_CHARA = 16;

    static final String WELCOME_PACKAGE_PRODUCT = "welcome_pack";
    /**
     * The trial run of the gacha tutorial (GachaSceneModel builds it locally under this id): never
     * listed, free, and it hands out character 2008.
     */
    static final String TRIAL_GACHA = "first-trial-gacha";

    private final long start;
    private final long end;
    /**
     * Seconds the ranking event's dates are moved back by (see endRankingEvent).
     */
    private long rankingEventShift;
    /**
     * Type of the travel event: 1 more shells from trips, 3 more hearts from the characters met.
     */
    private int eventType = 1;

    /**
     * @param startSeconds server start, epoch seconds
     */
    Catalog(long startSeconds) {
        this.start = startSeconds - TimeUnit.HOURS.toSeconds(1);
        this.end = startSeconds + TimeUnit.DAYS.toSeconds(14);
    }

    /**
     * Ruby packs: ids 1-5 sold always, 6-10 the sale versions of 1-5 (PurchaseTabModel swaps id - 5).
     */
    List<Ruby> rubies() {
        // {paid, free} per pack; the sale packs give more free rubies
        final int[][][] packs = {
                {{5, 0}, {12, 1}, {30, 5}, {65, 15}, {140, 40}},
                {{5, 2}, {12, 4}, {30, 12}, {65, 30}, {140, 70}}};
        final List<Ruby> list = new ArrayList<>();
        for (int sale = 0; sale <= 1; sale++) {
            for (int i = 0; i < packs[sale].length; i++) {
                final Ruby ruby = new Ruby();
                ruby.id = sale * 5 + i + 1;
                ruby.product_id = (sale == 0 ? "ruby_" : "ruby_sale_") + (i + 1);
                ruby.virtual_currency_paid = packs[sale][i][0];
                ruby.virtual_currency_free = packs[sale][i][1];
                ruby.image_id = i + 1;
                ruby.sale_id = sale;
                ruby.orders = i + 1;
                list.add(ruby);
            }
        }
        return list;
    }

    SaleRes sale() {
        final SaleRes sale = new SaleRes();
        sale.saleId = 1;
        final List<String> products = new ArrayList<>();
        for (Ruby ruby : rubies()) {
            if (ruby.sale_id == sale.saleId) {
                products.add(ruby.product_id);
            }
        }
        sale.productIdList = products.toArray(new String[0]);
        sale.startDate = start;
        sale.endDate = end;
        return sale;
    }

    /**
     * Extra presents for buying ruby_3 or a larger pack; they go to the inbox.
     */
    BonusRes purchaseBonus(String bannerUrl) {
        final BonusRes bonus = new BonusRes();
        bonus.id = 1;
        bonus.productId = "ruby_3";
        bonus.titleJa = "Purchase bonus";
        bonus.titleEn = "Purchase bonus";
        bonus.currencyPaid = 30;
        bonus.bonusItems = new BonusItem[]{bonusItem(PRESENT_ITEM, "502", 2), bonusItem(PRESENT_DECO, "9002", 1)};
        bonus.startDate = start;
        bonus.endDate = end;
        bonus.imgUrlJa = bannerUrl;
        bonus.imgUrlEn = bannerUrl;
        return bonus;
    }

    WelcomePackage[] welcomePackage() {
        return new WelcomePackage[]{
                welcomeItem(1, PRESENT_RUBY, "", 100, "100 rubies"),
                welcomeItem(2, PRESENT_DECO, "9001", 1, "Golden statue"),
                welcomeItem(3, PRESENT_ITEM, "701", 3, "Party cake x3")};
    }

    /**
     * Serial codes of c/campaign/prereg and what each gives.
     */
    Map<String, BonusItem> serialCodes() {
        final Map<String, BonusItem> codes = new LinkedHashMap<>();
        codes.put("SCHOOL", bonusItem(PRESENT_SHELL, "", 500));
        codes.put("FRIEND", bonusItem(PRESENT_DECO, "9002", 1));
        return codes;
    }

    /**
     * Listed gachas, dates in epoch milliseconds as GachaModel reads them.
     */
    List<Gacha> gachas() {
        final List<Gacha> list = new ArrayList<>();
        list.add(gacha("deco-roulette", "Deco roulette", 1, 1, 30, 10, 10, new int[][]{{9001, 70}, {9002, 30}}));
        list.add(gacha("friend-roulette", "Friend roulette", 2, 2, 50, 20, 10, new int[][]{{1005, 80}, {2008, 20}}));
        list.add(gacha("room-roulette", "Room roulette", 3, 4, 20, -1, 5, new int[][]{{5, 60}, {6, 40}}));
        return list;
    }

    /**
     * A listed gacha or the trial one, null for an unknown id.
     */
    Gacha findGacha(String id) {
        if (TRIAL_GACHA.equals(id)) {
            return gacha(TRIAL_GACHA, "Trial roulette", 0, 2, 0, -1, -1, new int[][]{{2008, 100}, {1005, 0}});
        }
        for (Gacha gacha : gachas()) {
            if (gacha.id.equals(id)) {
                return gacha;
            }
        }
        return null;
    }

    /**
     * Dates in epoch seconds; decoType 1 farm (shop id), 2 room (room_shop id). An always-sold deco
     * is offered only at a discount (LimitedDecoManager drops it otherwise).
     */
    List<LimitedDeco> limitedDecos() {
        final List<LimitedDeco> list = new ArrayList<>();
        list.add(limitedDeco("limited-9001", LimitedDeco.DECO_TYPE_SHOP, 9001, 0, 1));
        list.add(limitedDeco("limited-9002", LimitedDeco.DECO_TYPE_SHOP, 9002, 0, 2));
        list.add(limitedDeco("limited-2002", LimitedDeco.DECO_TYPE_SHOP, 2002, 20, 3));
        list.add(limitedDeco("limited-room-6", LimitedDeco.DECO_TYPE_ROOM_SHOP, 6, 0, 1));
        list.add(limitedDeco("limited-room-5", LimitedDeco.DECO_TYPE_ROOM_SHOP, 5, 0, 2));
        return list;
    }

    /**
     * The travel event (type 1, more shells from trips), dates in epoch seconds.
     */
    EventRes event(String bannerUrl) {
        final EventRes event = new EventRes();
        event.id = "event-1";
        event.titleJa = "Shell week";
        event.titleEn = "Shell week";
        event.descriptionJa = "Trips bring more shells. Collect event points for presents.";
        event.descriptionEn = event.descriptionJa;
        event.imgUrlJa = bannerUrl;
        event.imgUrlEn = bannerUrl;
        event.type = eventType;
        event.scaleFactor = 50;
        event.frequency = 60;
        event.probability = 50;
        event.amount = 5;
        event.characterIds = "1,2";
        event.startDate = start;
        event.endDate = end;
        event.targetType = 0;
        // reward types of EventModel: 0 rubies, 1 shells, 2 farm deco, 3 item, 7 room deco
        event.goalList = new Goal[]{goal(1, 1, "", 100), goal(30, 3, "103", 2), goal(60, 2, "9001", 1), goal(100, 0, "", 10)};
        event.coopGoalList = new Goal[0];
        event.optionalData = "";
        return event;
    }

    /**
     * Moves the ranking event's dates back by the given seconds (negative: later).
     */
    void moveRankingEvent(long seconds) {
        rankingEventShift = seconds;
    }

    void setEventType(int type) {
        eventType = type;
    }

    /**
     * Ranking event, dates in epoch seconds. Rewards sorted by border, as RankingEventInfo groups
     * them (border 1: rank 1, border 10: ranks 2-10, ...).
     */
    RankingEventRes rankingEvent(String bannerUrl) {
        final RankingEventRes event = new RankingEventRes();
        event.id = "ranking-1";
        event.announceDate = start - rankingEventShift - TimeUnit.DAYS.toSeconds(1);
        event.startDate = start - rankingEventShift;
        event.endDate = end - rankingEventShift;
        event.resultStartDate = event.endDate + TimeUnit.HOURS.toSeconds(1);
        event.resultEndDate = event.resultStartDate + TimeUnit.DAYS.toSeconds(7);
        event.titleJa = "Harvest festival";
        event.titleEn = "Harvest festival";
        event.imgUrlJa = bannerUrl;
        event.imgUrlEn = bannerUrl;
        // milestone types: 3 shells, 5 XP at a function deco (idSpecified = function_deco id),
        // 2 trips, anything else event points; the map shows them five to a row (MainTabObject)
        event.milestones = new Milestone[]{
                milestone(1, 3, 0, 20, "Earn {0} shells", PRESENT_SHELL, "", 50, 10),
                milestone(2, 5, 3, 20, "Gain {1} XP at the {0}", PRESENT_ITEM, "101", 2, 20),
                milestone(3, 2, 0, 1, "Go on {0} trip", PRESENT_DECO, "9001", 1, 30),
                milestone(4, 1, 0, 50, "Collect {0} event points", PRESENT_RUBY, "", 5, 50),
                milestone(5, 1, 0, 100, "Collect {0} event points", PRESENT_SHELL, "", 200, 100)};
        event.rankingRewards = new RankingReward[]{
                rankingReward(1, 1, PRESENT_RUBY, "", 50),
                rankingReward(2, 1, PRESENT_DECO, "9002", 1),
                rankingReward(3, 10, PRESENT_RUBY, "", 20),
                rankingReward(4, 100, PRESENT_SHELL, "", 300),
                rankingReward(5, 100000, PRESENT_ITEM, "102", 1)};
        event.rankingBonus = new RankingBonus();
        event.rankingBonus.bestCharaId = 2008;
        event.rankingBonus.goodCharaIds = new int[]{1005, 2};
        event.rankingBonus.decos = new RankingBonusDeco[]{
                new RankingBonusDeco(9001, RankingBonusDeco.FARM_TYPE, 0),
                new RankingBonusDeco(6, RankingBonusDeco.ROOM_TYPE, 1)};
        return event;
    }

    private Gacha gacha(String id, String title, int priority, int itemType, int unit, int firstUnit, int continuityCount, int[][] items) {
        final Gacha gacha = new Gacha();
        gacha.id = id;
        gacha.titleJa = title;
        gacha.titleEn = title;
        gacha.messageJa = title + ": one draw " + unit + " rubies.";
        gacha.messageEn = gacha.messageJa;
        gacha.startDate = TimeUnit.SECONDS.toMillis(start);
        gacha.endDate = TimeUnit.SECONDS.toMillis(end);
        gacha.itemSet = priority;
        gacha.type = itemType;
        gacha.firstUnit = firstUnit;
        gacha.unit = unit;
        gacha.priority = priority;
        gacha.targetType = 0;
        gacha.remarks = "";
        gacha.ticket = -1;
        gacha.continuityCount = continuityCount;
        gacha.itemSets = new Itemset();
        gacha.itemSets.id = id;
        gacha.itemSets.name = title;
        gacha.itemSets.itemType = itemType;
        gacha.itemSets.items = new Item[items.length];
        for (int i = 0; i < items.length; i++) {
            final Item item = new Item();
            item.id = items[i][0];
            item.item = String.valueOf(items[i][0]);
            item.weight = items[i][1];
            gacha.itemSets.items[i] = item;
        }
        return gacha;
    }

    private LimitedDeco limitedDeco(String id, int decoType, int decoId, int discount, int priority) {
        final LimitedDeco deco = new LimitedDeco();
        deco.id = id;
        deco.startDate = start;
        deco.endDate = end;
        deco.decoType = decoType;
        deco.decoId = decoId;
        deco.discount = discount;
        deco.priority = priority;
        return deco;
    }

    private static BonusItem bonusItem(int presentType, String presentCode, int value) {
        final BonusItem item = new BonusItem();
        item.presentType = presentType;
        item.presentCode = presentCode;
        item.value = value;
        return item;
    }

    private static WelcomePackage welcomeItem(int id, int presentType, String presentCode, int value, String title) {
        final WelcomePackage item = new WelcomePackage();
        item.id = id;
        item.product_id = WELCOME_PACKAGE_PRODUCT;
        item.present_type = presentType;
        item.present_code = presentCode;
        item.value = value;
        item.title_ja = title;
        item.title_en = title;
        item.message_ja = "Welcome package: " + title;
        item.message_en = item.message_ja;
        return item;
    }

    private static Goal goal(int points, int rewardType, String rewardItem, int rewardValue) {
        final Goal goal = new Goal();
        goal.goal = points;
        goal.rewardType = rewardType;
        goal.rewardItem = rewardItem;
        goal.rewardValue = rewardValue;
        return goal;
    }

    private static Milestone milestone(int id, int type, int idSpecified, int clearValue, String hint, int presentType, String presentCode, int presentValue, int eventPoint) {
        final Milestone milestone = new Milestone();
        milestone.id = id;
        milestone.milestoneType = type;
        milestone.idSpecified = idSpecified;
        milestone.clearValue = clearValue;
        milestone.hintJa = hint;
        milestone.hintEn = hint;
        milestone.presentType = presentType;
        milestone.presentCode = presentCode;
        milestone.presentValue = presentValue;
        milestone.eventPoint = eventPoint;
        return milestone;
    }

    private static RankingReward rankingReward(int id, int border, int presentType, String presentCode, int value) {
        final RankingReward reward = new RankingReward();
        reward.id = id;
        reward.border = border;
        reward.presentType = presentType;
        reward.presentCode = presentCode;
        reward.value = value;
        return reward;
    }
}
