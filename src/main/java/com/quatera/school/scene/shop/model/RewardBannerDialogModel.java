/*
 * Keeps reward-banner state in the session data: one call marks the banner as shown. The other
 * calls choose banner keys and a key suffix by session language. Japanese gets one key and "_ja";
 * every other language gets two keys and "_en".
 */
package com.quatera.school.scene.shop.model;

import com.quatera.school.entity.GameData;

public class RewardBannerDialogModel {
    private GameData gameData;

    public RewardBannerDialogModel(GameData gameData) {
        this.gameData = gameData;
    }

    public void setRewardBannerShown() {
        gameData.sessionData.rewardBannerShown = true;
    }

    public String[] getKeys() {
        switch (gameData.sessionData.lang) {
            case JA:
                return new String[] {"tapjoy"};
            default:
                return new String[] {"tapjoy", "metaps"};
        }
    }

    public String getKeySuffix() {
        switch (gameData.sessionData.lang) {
            case JA:
                return "_ja";
            default:
                return "_en";
        }
    }
}
