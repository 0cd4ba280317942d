/*
 * Prepares the meeting scene for the character named in a travel reward, choosing a speech line
 * from that character's progress before and after the reward. Progress within the current status
 * is captured once at construction, so it reflects the state before the reward is received, and
 * reward.meet must be set.
 */
package com.quatera.school.scene.travel.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Explore;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.travel.logic.TravelDataManager;
import com.quatera.school.scene.travel.logic.TravelEventLogic;
import com.quatera.school.scene.travel.logic.TravelReward;

public class TravelMeetModel {
    private final GameData gameData;
    public final Explore explore;
    public final Array<TravelCharacterModel> team;
    public final TravelReward reward;
    private final int currentPoint;

    public TravelMeetModel(GameData gameData, int exploreIndex, Array<TravelCharacterModel> team, TravelReward reward) {
        this.gameData = gameData;
        this.explore = TravelDataManager.getExplore(gameData, exploreIndex);
        this.team = team;
        this.reward = reward;
        currentPoint = CollectionManager.getCharaProgressInStatus(gameData, reward.meet.id);
    }

    public boolean isNew() {
        return currentPoint == 0;
    }

    /**
     * Adds normal and event progress to the captured value and compares the sum with the
     * good-friend threshold; for example 8 + 2 + 1 = 11 would reach a threshold of 10.
     */
    public boolean isComplete() {
        final int sum = currentPoint + reward.progressAmount + reward.progressAmountEvent;
        return sum >= CollectionManager.CharaStatus.GOOD_FRIEND.threshold;
    }

    public String getSpeechText() {
        if (isComplete()) {
            return reward.meet.getStatus2Text(gameData.sessionData.lang);
        }
        if (isNew()) {
            return reward.meet.getStatus1Text1(gameData.sessionData.lang);
        }

        // MathUtils.random(2, 4) includes both ends, so 2, 3 and 4 are equally likely and 4 takes
        // the default line.
        switch (MathUtils.random(2, 4)) {
            case 3:
                return reward.meet.getStatus1Text3(gameData.sessionData.lang);
            case 2:
                return reward.meet.getStatus1Text2(gameData.sessionData.lang);
            default:
                return reward.meet.getStatus1Text4(gameData.sessionData.lang);
        }
    }

    public boolean isEventChara() {
        long nowMills = System.currentTimeMillis();
        return TravelEventLogic.isHeartUpTarget(gameData, reward.meet, nowMills);
    }
}
