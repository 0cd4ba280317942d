/*
 * Posts a FollowListReq and decodes the reply into FollowListRes. The request JSON is built once
 * in the constructor, while connect reads the session id and crypto key at send time. After a
 * successful reply, onSuccess stores the returned id and key in the shared SessionData for the
 * next call.
 */
package com.quatera.school.api.social;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.social.model.FollowListReq;
import com.quatera.school.api.social.model.FollowListRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class FollowList extends AbstractHttp<FollowListRes> {

    private final SessionData session;


    public FollowList(final String url, final FollowListReq req, final SessionData session) {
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
    protected FollowListRes convertResponse(final Net.HttpResponse httpRes) throws Exception {
        return this.convertRes(httpRes, this.session.cryptoKey, FollowListRes.class);
    }

    @Override
    public void onSuccess(final FollowListRes res) {
        // Overwrites the shared session's values, so any request built from this SessionData
        // afterwards sends the id and key from this reply.
        this.session.sessionId = res.sessionId;
        this.session.cryptoKey = res.cryptoKey;
        Logger.debug(this.url + " RES:" + res);
    }

    /**
     * Nothing happens on failure; the session keeps its previous id and key.
     */
    @Override
    public void onFailure(int statusCode, byte[] responseContent) {
        // nop
    }
}
