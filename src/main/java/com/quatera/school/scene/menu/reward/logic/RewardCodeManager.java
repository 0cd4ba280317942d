/*
 * Sends a user-entered serial code to the campaign pre-registration endpoint and reports the
 * outcome through RewardCallback. The request is built from the app version, OS and stored core
 * code, then posted through the connection manager. An anonymous PreRegistration subclass turns
 * each response into exactly one callback call.
 */
package com.quatera.school.scene.menu.reward.logic;

import com.quatera.school.api.campaign.PreRegistration;
import com.quatera.school.api.campaign.model.PreRegistrationReq;
import com.quatera.school.api.campaign.model.PreRegistrationRes;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;

public class RewardCodeManager {

    private final RootStage rootStage;

    public RewardCodeManager(final RootStage rootStage) {
        this.rootStage = rootStage;
    }

    public void sendRewardCode(final String serialCode, final RewardCallback callback) {
        PreRegistrationReq req = new PreRegistrationReq();
        req.clientVersion = this.rootStage.environment.getAppVersion();
        req.code = this.rootStage.gameData.coreData.code;
        req.targetType = this.rootStage.environment.getOS();
        req.serialCode = serialCode;
        PreRegistration preRegistration = new PreRegistration("https://game-api.example/c/campaign/prereg", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final PreRegistrationRes res) {
                super.onSuccess(res);
                Logger.debug("rescode " + res.resultCode);
                // A response that reaches onSuccess can still carry resultCode 9, which is sent to
                // onFailure instead. Callers get the same -1 here as for a transport failure, so
                // they cannot tell the two apart.
                if (9 == res.resultCode) {
                    Logger.debug("不正なシリアルコード");
                    callback.onFailure(-1);
                    return;
                }
                callback.onSuccess(res);
            }

            @Override
            public void onFailure(final int statusCode, final byte[] binary) {
                super.onFailure(statusCode, binary);
                callback.onFailure(-1);
            }
        };
        rootStage.connectionManager.post(preRegistration);
    }

    /**
     * Each request ends in exactly one of these two calls, and every failure path in
     * sendRewardCode passes -1 as the error code.
     */
    public interface RewardCallback {
        void onSuccess(PreRegistrationRes res);

        void onFailure(int errorCode);
    }
}
