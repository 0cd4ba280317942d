/*
 * Sends a FollowReq as a POST and reads back a plain ApiResponse. The constructor serializes the
 * request once into json; connect then passes the session's current id and crypto key to
 * processReq and hands the request to connectInternal. The reply is decoded with the session's
 * crypto key, and onSuccess writes the id and key it carries back into the shared SessionData, so
 * later calls built from that session send the new values.
 */
package com.quatera.school.api.social;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.api.social.model.FollowReq;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class Follow extends AbstractHttp<ApiResponse> {
    private final SessionData session;

    public Follow(final String url, final FollowReq req,final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = this.asJson(req);
        // Passes a retry count of 3 to the base class.
        setRetryCount(3);
        Logger.debug(this.url + " REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(final Environment environment) {
        Net.HttpRequest request = new Net.HttpRequest("POST");
        processReq(request, this.session.sessionId, this.session.cryptoKey);
        this.connectInternal(environment, request);
    }

    @Override
    protected ApiResponse convertResponse(final Net.HttpResponse httpRes) throws Exception {
        return this.convertRes(httpRes, this.session.cryptoKey, ApiResponse.class);
    }

    @Override
    public void onSuccess(final ApiResponse res) {
        this.session.sessionId = res.sessionId;
        this.session.cryptoKey = res.cryptoKey;
        Logger.debug(this.url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] responseContent) {
        // nop
    }
}
