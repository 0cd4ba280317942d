/*
 * Wraps the current limited event for its screen: the constructor fixes the earned point amount,
 * derives a Status from it once and takes a snapshot of the goals that amount reaches. progress()
 * reports completion through the callback and, only when the status is REWARD, grants each
 * snapshot goal's reward into GameData and records that goal as completed. The other getters read
 * event and user data from GameData on every call to supply the title, the texts, the goal colors,
 * the reward icons and the remaining-time label.
 */
package com.quatera.school.scene.event.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.event.model.Goal;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.EventManager;
import com.quatera.school.logic.HomeDataManager;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class EventModel {
    /**
     * Values compared with Goal.rewardType in receive() and in the icon lookups; a reward type not
     * handled there grants nothing, but the goal is still marked completed.
     */
    public static final int REWARD_TYPE_RUBY = 0;
    public static final int REWARD_TYPE_SHELL = 1;
    public static final int REWARD_TYPE_DECO = 2;
    public static final int REWARD_TYPE_ITEM_EX = 3;
    public static final int REWARD_TYPE_ROOM_DECO = 7;
    /**
     * REWARD is chosen when EventManager.canAchieveGoal accepts the point amount, ONLY_PROGRESS
     * when it does not, and NONE for heart events or zero points.
     */
    public enum Status {
        NONE, ONLY_PROGRESS, REWARD
    }
    /**
     * Point amount this model was built for; status, achievedGoals and getNextProgress are all
     * derived from it.
     */
    public final int point;
    public final Status status;
    /**
     * Goals reached by point, fetched once at construction; receive() walks exactly this list, so
     * later data changes do not alter what is granted.
     */
    public final Array<Goal> achievedGoals;

    private final GameData gameData;
    private final EventManager.EventCallback callback;

    public EventModel(final GameData gameData, final EventManager.EventCallback callback, final int point) {
        this.gameData = gameData;
        this.callback = callback;
        this.point = point;
        // getStatus reads gameData and point, so both assignments must stay above this line;
        // status is never recomputed afterwards.
        this.status = getStatus();
        achievedGoals = EventManager.getAchievedGoals(gameData, point);
    }

    /**
     * Heart events and a zero point amount both return NONE before canAchieveGoal is consulted, so
     * neither case can ever reach REWARD.
     */
    private Status getStatus() {
        if (isHeartEvent()) {
            return Status.NONE;
        }
        if (point == 0) {
            return Status.NONE;
        }
        if (EventManager.canAchieveGoal(gameData, point)) {
            return Status.REWARD;
        }
        return Status.ONLY_PROGRESS;
    }

    /**
     * The callback is notified first, then rewards are granted; with NONE or ONLY_PROGRESS nothing
     * is added to GameData.
     */
    public void progress() {
        callback.onFinish();
        if (status == Status.REWARD) {
            receive();
        }
    }

    private void receive() {
        for (Goal goal : achievedGoals) {
            final int id = getItemId(goal);
            // Each goal gets its own ApiCause tagged with the event id, so every grant is
            // attributed to this event.
            final ApiCause cause = new ApiCause(
                    ApiCause.CauseType.EVENT, "event_id=" + getEventId());
            switch (goal.rewardType) {
                case REWARD_TYPE_RUBY:
                    UserDataManager.addRuby(gameData, goal.rewardValue, cause);
                    break;
                case REWARD_TYPE_SHELL:
                    UserDataManager.addShell(gameData, goal.rewardValue, cause);
                    // Shell rewards also count toward the shell ranking milestone at the current
                    // time; the empty Runnable means nothing runs when that update finishes.
                    RankingEventManager.addMilestoneProgress(gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL,
                            0, goal.rewardValue, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    break;
                case REWARD_TYPE_DECO:
                    // Deco rewards mark the deco as new, add rewardValue copies to storage and
                    // notify the callback when this makes the collection entry purchased.
                    UserDataManager.updateLockedNewDecos(gameData, id);
                    UserDataManager.addStorage(gameData, id, goal.rewardValue);
                    if (CollectionManager.setDecoPurchased(gameData, ShopHolder.INSTANCE.findById(id))) {
                        callback.setCollectionPurchased();
                    }
                    break;
                case REWARD_TYPE_ROOM_DECO:
                    // Room decorations follow the same steps through the home data: flagged as
                    // new, stored rewardValue times, then checked against the room collection.
                    gameData.homeData.new_home_deco.add(id);
                    HomeDataManager.HomeDecoStrage.addStorage(gameData, id, goal.rewardValue);
                    if (CollectionManager.setRoomDecoPurchased(gameData, RoomShopHolder.INSTANCE.findById(id))) {
                        callback.setCollectionPurchased();
                    }
                    break;
                case REWARD_TYPE_ITEM_EX:
                    // Extra items go straight into the warehouse without a display step; this is
                    // the last case, so the missing break has no effect.
                    WarehouseManager.addWarehouseWithoutDisplay(gameData, id, goal.rewardValue);
            }

            // 達成判定状態の記録
            EventManager.updateCompletedGoal(gameData, goal);
        }
    }

    /**
     * Reward item ids are stored as text; any value that fails to parse, null included, yields 0,
     * and ruby and shell rewards never read this id.
     */
    public int getItemId(Goal goal) {
        try {
            return Integer.parseInt(goal.rewardItem);
        } catch (Exception e) {
            return 0;
        }
    }

    private String getEventId() {
        return gameData.sessionData.eventData.id;
    }

    /**
     * イベントのタイトルを取得する
     */
    public String getEventName() {
        return gameData.sessionData.eventData.getTitle(gameData.sessionData.lang);
    }

    /**
     * イベントの説明文を取得する
     */
    public String getEventDescription() {
        return gameData.sessionData.eventData.getDescription(gameData.sessionData.lang);
    }

    /**
     * イベントのボタン下部分の「あと3直倍」のような、持ち時間を出すときに使う文字を取得する
     */
    public String getLeftText() {
        switch (EventManager.getCurrentEventType(gameData)) {
            case TRAVEL_SHELL:
            case TRAVEL_RUBY:
                return LocalizeHolder.INSTANCE.getText("limited_event07", "");
            default:
                return LocalizeHolder.INSTANCE.getText("limited_event09", "");
        }
    }

    /**
     * イベントの移動ボタンに表示する「会話ハート×2」のような文字を取得する
     */
    public String getHeartUpEventText() {
        switch (EventManager.getCurrentEventType(gameData)) {
            case TRAVEL_HEART:
                return LocalizeHolder.INSTANCE.getText("limited_event13", "");
            default:
                return "";
        }
    }

    /**
     * 設定されたゴールの一番最後を取得する
     */
    public Goal getLastGoal() {
        Goal[] goalList = gameData.sessionData.eventData.goalList;
        // Requires goalList to have at least one entry; an empty array makes the index -1 and
        // throws ArrayIndexOutOfBoundsException.
        return goalList[goalList.length - 1];
    }

    /**
     * 現在のイベントの進行度を取得する
     */
    public int getCurrentProgress() {
        return gameData.userData.event_data.progress;
    }

    /**
     * 次のゴールイベントのゴールが終わる進行状況を取得する
     */
    public int getNextProgress() {
        return EventManager.getNextProgress(gameData, point);
    }

    /**
     * イベントに登場するキャラクターのID配列を取得する
     */
    public String[] getCharaIds() {
        return gameData.sessionData.eventData.characterIds.split(",");
    }

    /**
     * すでに達成したゴールは灰色の文字にしたい
     */
    public Color getGoalTextColor(Goal goal) {
        // Example: with progress 50, a goal of 50 is gray and a goal of 51 uses TEXT_BASIC.
        if (goal.goal <= getCurrentProgress()) {
            return Color.GRAY;
        } else {
            return ColorConstants.TEXT_BASIC;
        }
    }

    public float getBubbleAlphaValue(Goal goal) {
        // Same boundary as getGoalTextColor: goals at or below the progress draw at 0.55 alpha,
        // later ones fully opaque.
        return goal.goal <= getCurrentProgress() ? 0.55f : 1f;
    }

    public String getAtlasName(Goal goal) {
        // Only currency and extra-item rewards map to an atlas; deco and room deco rewards fall to
        // the default branch.
        switch (goal.rewardType) {
            case REWARD_TYPE_RUBY:
            case REWARD_TYPE_SHELL: {
                return "image/common.txt";
            }
            case REWARD_TYPE_ITEM_EX: {
                return TextureAtlasConstants.ITEM;
            }
            default: {
                return "";
            }
        }
    }

    public String getRegionName(Goal goal) {
        switch (goal.rewardType) {
            case REWARD_TYPE_RUBY: {
                return "common_icon_money2";
            }
            case REWARD_TYPE_SHELL: {
                return "common_icon_money1";
            }
            case REWARD_TYPE_ITEM_EX: {
                // The region name is built from the raw rewardItem text, so a rewardItem of "12"
                // gives "item12".
                return "item" + goal.rewardItem;
            }
            default: {
                return "";
            }
        }
    }

    public final boolean isHeartEvent() {
        return EventManager.isHeartEvent(gameData);
    }

    public String getEventEndDate(final TimeZone timeZone) {
        final long currentTimeMs = System.currentTimeMillis();
        final long eventEndMs = getEventEndMillis();
        final long remainMs = eventEndMs - currentTimeMs;

        // 1日以上前
        final int dayMilli = (int) TimeUnit.DAYS.toMillis(1);
        // Whole days left; when at least one remains, the absolute end time is shown as month/day
        // hour:minute in the given zone instead of a countdown.
        final int day = (int) (remainMs / dayMilli);
        if (day > 0) {
            final String date = DatetimeUtils.formatDateAsMilliSec("M/d HH:mm", timeZone, getEventEndMillis());
            return LocalizeHolder.INSTANCE.getText("limited_event02", date);
        }

        // 1時間以上前
        final long remainMs2 = remainMs - (day * dayMilli);
        final int hourMilli = (int) TimeUnit.HOURS.toMillis(1);
        final int hour = (int) (remainMs2 / hourMilli);
        if (hour > 0 && hour < 24) {
            return LocalizeHolder.INSTANCE.getText("limited_event03", hour);
        }

        // 1時間未満だが1分以上
        final int minute = (int) ((remainMs2 - hour * hourMilli) / TimeUnit.MINUTES.toMillis(1));
        if (minute > 0 && minute < 60) {
            return LocalizeHolder.INSTANCE.getText("limited_event04", minute);
        }

        // 最終手段 1分未満なので「1分」固定で返す
        return LocalizeHolder.INSTANCE.getText("limited_event04", 1);
    }

    private long getEventEndMillis() {
        final long endTimeSec = gameData.sessionData.eventData.endDate;
        // endDate is held in seconds and is converted here to milliseconds for comparison with
        // System.currentTimeMillis().
        final long endTimeMs = TimeUnit.SECONDS.toMillis(endTimeSec);
        return endTimeMs;
    }
}
