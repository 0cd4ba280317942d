/*
 * Represents one destination slot by its index into saved travel data, caching that slot's Explore
 * and reading timers, rewards and events through the travel logic classes. A null cached explore
 * marks the slot canceled; startWaiting sets that state, and the update methods reload the explore
 * after the stored slot changes. Only updateEventType sets the event type that getEventType and
 * getEventPoint rely on.
 */
package com.quatera.school.scene.travel.model;

import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Explore;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.Logger;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.travel.logic.TravelDataManager;
import com.quatera.school.scene.travel.logic.TravelEventLogic;
import com.quatera.school.scene.travel.logic.TravelLogic;

public class TravelDestinationModel {
    private static final String REST_TIME_FORMAT = "%02d:%02d";
    private final GameData gameData;
    public final int index;
    private Explore explore;
    public interface EventType {
        int NONE = -1;
        int SHELL = 0;
        int RUBY = 1;
        int RANKING = 100;
    }

    /**
     * Holds 0, which reads as SHELL, until updateEventType first assigns it.
     */
    private int eventType;

    TravelDestinationModel(GameData gameData, int index) {
        this.gameData = gameData;
        this.index = index;
        updateExplore();
    }

    public boolean isCanceled() {
        return explore == null;
    }

    public boolean isWaiting() {
        return TravelDataManager.isWaiting(gameData, index);
    }

    /**
     * The waiting state is written into the passed gameData, not the field, and the cached explore
     * is dropped so isCanceled is true until a later update reloads it.
     */
    public void startWaiting(GameData gameData) {
        TravelDataManager.startWaiting(gameData, index);
        explore = null;
    }

    public int getCostRuby(long restTime) {
        return SettingHolder.INSTANCE.getSetting().explore_next_price;
    }

    public final void update() {
        TravelDataManager.update(gameData, index);
        explore = TravelDataManager.getExplore(gameData, index);
        Logger.debug("Next explore id: " + explore.id);
    }

    public final void updateCanceled() {
        TravelDataManager.updateCanceled(gameData, index);
        explore = TravelDataManager.getExplore(gameData, index);
        Logger.debug("Next explore id: " + explore.id);
    }

    /**
     * Runs the normal slot update, then lets the tutorial rewrite the same slot before caching, so
     * the cached explore is the rewritten one.
     */
    public final void updateTutorial() {
        TravelDataManager.update(gameData, index);
        TravelDataManager.rewriteForTutorial(gameData, index);
        explore = TravelDataManager.getExplore(gameData, index);
        Logger.debug("Next explore id: " + explore.id);
    }

    /**
     * restTime is in milliseconds: 125000 ms gives 125 s, shown as "02:05". A slot that is not
     * waiting shows the configured next-explore duration as whole minutes with zero seconds.
     */
    public String getRestString(long restTime) {
        long min = 0;
        long sec = 0;
        if (isWaiting()) {
            long restSec = restTime / 1000;
            min = restSec / 60;
            sec = restSec % 60;
        } else {
            min = SettingHolder.INSTANCE.getSetting().explore_next_duration_min;
        }
        return String.format(REST_TIME_FORMAT, min, sec);
    }

    public long getRestTime() {
        return TravelDataManager.getRestTime(gameData, index);
    }

    public boolean canExecute() {
        return !isCanceled() && TravelDataManager.getShortItems(gameData, index).size == 0;
    }

    /**
     * While this slot has a ruby event, the second reward is the event's amount; otherwise it is
     * the XP computed for the slot.
     */
    public int getReward2() {
        if (TravelEventLogic.hasRubyEvent(gameData, index)) {
            return gameData.sessionData.eventData.amount;
        } else {
            return TravelLogic.calcXp(gameData, index);
        }
    }

    public int getReward1() {
        return TravelLogic.calcShell(gameData, index);
    }

    /**
     * updateCanceled runs before the charge, so the ruby deduction is tagged with the newly drawn
     * explore's id.
     */
    public void forceUpdate(int cost) {
        TravelDataManager.resetEventLastExecTime(gameData); // 旅行のイベント実行時間をリセット
        updateCanceled();
        UserDataManager.addRuby(gameData, -cost, new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + explore.id));
    }

    /**
     * Equals price minus held rubies, so a positive result is the shortfall: 30 rubies against a
     * price of 50 gives 20.
     */
    public int getForceRubyShortCount() {
        long restTime = getRestTime();
        return -(gameData.coreData.ruby - getCostRuby(restTime));
    }

    public String getExploreName() {
        return explore.getName(gameData.sessionData.lang);
    }

    public final void updateExplore() {
        explore = TravelDataManager.getExplore(gameData, index);
    }

    /**
     * Only the slot recorded as the event slot gets a type. If the reward-up event has ended, the
     * stored event state is cleared as a side effect and the type becomes NONE; otherwise shell is
     * checked before ruby, and an active event with neither counts as RANKING.
     */
    public void updateEventType() {
        if (gameData.userData.travel_data.event_index != index) {
            eventType = EventType.NONE;
            return;
        }
        long nowMills = System.currentTimeMillis();
        if (TravelEventLogic.hasTravelRewardUpEvent(gameData, nowMills)) {
            if (TravelEventLogic.hasShellEvent(gameData, index)) {
                eventType = EventType.SHELL;
            } else if (TravelEventLogic.hasRubyEvent(gameData, index)) {
                eventType = EventType.RUBY;
            } else {
                eventType = EventType.RANKING;
            }
        } else {
            Logger.debug("Travel event end");
            TravelDataManager.clearEventState(gameData);
            eventType = EventType.NONE;
        }
    }

    public void checkNewEvent() {
        TravelDataManager.updateEventState(gameData, index);
    }

    public int getEventType() {
        return eventType;
    }

    public int getEventPoint() {
        if (eventType == EventType.NONE) {
            return 0;
        }
        if (isCanceled()) {
            return 0;
        }
        long time = System.currentTimeMillis();
        return TravelEventLogic.calcEventPoint(gameData, index, time);
    }
}
