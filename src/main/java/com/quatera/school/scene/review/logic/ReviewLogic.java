/*
 * Compares the player's level with Constants.REVIEW_REQUEST_LEVEL. isReviewTargetLevel matches any
 * entry in the list, while isMaxLevel matches only the largest one.
 */
package com.quatera.school.scene.review.logic;

import com.quatera.school.constant.Constants;
import com.quatera.school.entity.GameData;

public class ReviewLogic {
    private ReviewLogic() {
    }

    public static boolean isMaxLevel(final GameData gameData) {
        // max starts at 0. For the list {3, 10, 7} it ends at 10, and for an empty list it stays
        // 0, so only level 0 would match.
        int max = 0;
        for (int level : Constants.REVIEW_REQUEST_LEVEL) {
            if (max < level) {
                max = level;
            }
        }
        return gameData.coreData.lv == max;
    }
    
    /**
     * レビューターゲットのレベルかチェック.
     */
    public static boolean isReviewTargetLevel(final GameData gameData) {
        for (int level : Constants.REVIEW_REQUEST_LEVEL) {
            if (gameData.coreData.lv == level) {
                return true;
            }
        }
        return false;
    }
}
