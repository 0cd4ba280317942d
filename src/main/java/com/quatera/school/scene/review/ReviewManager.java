/*
 * Decides whether to queue the review request dialog and records that the player has reviewed.
 * check stops when the save flag is already set or when the current level is not a review-request
 * level; otherwise it queues a ReviewDialog. review is called from that dialog's OK button.
 */
package com.quatera.school.scene.review;

import com.quatera.school.entity.GameData;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.review.logic.ReviewLogic;

public class ReviewManager {
    private ReviewManager() {
        // 処理なし
    }

    /**
     * 対象となっていたらレビュー依頼ダイアログを表示.
     */
    public static void check(final RootStage rootStage) {
        Logger.debug("レビューチェック");
        if (isReviewed(rootStage.gameData)) {
            Logger.debug("すでにレビュー済み");
            return;
        }

        if (!ReviewLogic.isReviewTargetLevel(rootStage.gameData)) {
            Logger.debug("レビューのターゲットレベルではない");
            return;
        }

        Logger.debug("レビュー誘導画面表示");
        ReviewDialog dialog = new ReviewDialog(rootStage);
        // The dialog is queued through showQueue rather than shown directly.
        dialog.showQueue();
    }

    /**
     * セーブデータのレビューフラグチェック.
     */
    private static boolean isReviewed(final GameData gameData) {
        return gameData.userData.isReviewed;
    }

    /**
     * セーブデータのレビューフラグを立てる.
     */
    static void review(final GameData gameData) {
        Logger.debug("セーブデータのレビューフラグを立てる");
        gameData.userData.isReviewed = true;
        // Besides setting the flag, review marks the session as having modified save data.
        gameData.sessionData.isModifySaveData = true;
    }
}
