/*
 * Holds one award's display state. Status and progress are read once from CollectionManager at
 * construction, and the text, stars and fill level are derived from them for AwardItem. The target
 * depends on the status, so the name, count text and clear level all switch to the next tier's
 * requirement as tasks are cleared. Models sort by the award's orders field.
 */
package com.quatera.school.scene.collection.component.award;

import com.badlogic.gdx.graphics.Color;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Award;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.collection.layout.Star;

import java.text.MessageFormat;

public class AwardItemModel implements Comparable<AwardItemModel> {

    public final Award award;
    public final CollectionManager.AwardClearStatus status;
    private final boolean inClearEffect;

    /**
     * The only mutable state; setProgress changes it, and every derived value reads it live.
     */
    private int progress;

    public AwardItemModel(Award award, GameData gameData) {
        this(award, gameData, false);
    }

    public AwardItemModel(Award award, GameData gameData, boolean inClearEffect) {
        this.award = award;
        this.inClearEffect = inClearEffect;
        this.progress = CollectionManager.getAwardProgress(gameData, award.id);
        // Status is assigned before the inClearEffect branch because getTargetProgress switches on
        // it.
        this.status = CollectionManager.getAwardClearStatus(gameData, award.id);
        if (inClearEffect) {
            // In the clear effect, progress sits one below the current target, so a target of 10
            // gives 9.
            progress = getTargetProgress() - 1;
        }
    }

    public String getName(RootStage rootStage) {
        // The localized name is a MessageFormat pattern: {0} gets the current target and {1} gets
        // value_specified. Both are passed as strings, so 1000 stays "1000" rather than a grouped
        // number.
        return MessageFormat.format(award.getName(rootStage.gameData.sessionData.lang),
                Integer.toString(getTargetProgress()),
                Integer.toString(award.value_specified));
    }

    public String getClearCountText(RootStage rootStage) {
        if (status == CollectionManager.AwardClearStatus.TASK3_CLEAR) {
            return String.format("<%d>", progress);
        }
        return String.format("<%d/%d>", progress, getTargetProgress());
    }

    public Star getLeftStar(RootStage rootStage) {
        // Stars fill from left to right: the left one is a silhouette only for NOT_CLEAR, the
        // middle one also for TASK1_CLEAR, and the right one turns green only at TASK3_CLEAR.
        if (status == CollectionManager.AwardClearStatus.NOT_CLEAR) {
            return Star.smallSilhouette(rootStage);
        }
        return Star.smallGreen(rootStage);
    }

    public Star getMiddleStar(RootStage rootStage) {
        if (status == CollectionManager.AwardClearStatus.NOT_CLEAR || status == CollectionManager.AwardClearStatus.TASK1_CLEAR) {
            return Star.smallSilhouette(rootStage);
        }
        return Star.smallGreen(rootStage);
    }

    public Star getRightStar(RootStage rootStage) {
        if (status == CollectionManager.AwardClearStatus.TASK3_CLEAR) {
            return Star.smallGreen(rootStage);
        }
        return Star.smallSilhouette(rootStage);
    }

    public Color getTextColor() {
        return ColorConstants.TEXT_BASIC;
    }

    public float getClearLevel() {
        if (status == CollectionManager.AwardClearStatus.TASK3_CLEAR) {
            return 1.0f;
        }
        // The ratio is capped at 1: 4 of 10 gives 0.4, and 15 of 10 gives 1.0.
        return Math.min(progress * 1.0f / getTargetProgress(), 1.0f);
    }

    public final int getTargetProgress() {
        // TASK1_CLEAR uses required_number_2, TASK2_CLEAR and TASK3_CLEAR use required_number_3,
        // and NOT_CLEAR or any other status uses required_number_1.
        switch (status) {
            case TASK1_CLEAR:
                return award.required_number_2;
            case TASK2_CLEAR:
            case TASK3_CLEAR:
                return award.required_number_3;
            default:
                return award.required_number_1;
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public int compareTo(AwardItemModel o) {
        // Sorts in ascending order of orders by subtracting one from the other.
        return award.orders - o.award.orders;
    }
}
