/*
 * Posts a RecommendGardenListReq and decodes the reply into RecommendGardenListRes. The
 * constructor serializes the request once, and connect attaches the session id and crypto key
 * current at send time before calling connectInternal. The reply is decoded with the session's
 * crypto key, and onSuccess stores the returned id and key in the shared SessionData so that later
 * calls send them.
 */
package com.quatera.school.api.social;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.social.model.RecommendGardenListReq;
import com.quatera.school.api.social.model.RecommendGardenListRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class RecommendGardenList extends AbstractHttp<RecommendGardenListRes> {
    /**
     * Shared with the other request objects, so the values that onSuccess writes here are seen by
     * them too.
     */
    private SessionData session;
    public RecommendGardenList(final String url, final RecommendGardenListReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = this.asJson(req);
        Logger.debug(this.url + " REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(final Environment environment) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        this.processReq(request, session.sessionId, session.cryptoKey);
        this.connectInternal(environment, request);
    }

    @Override
    protected RecommendGardenListRes convertResponse(final Net.HttpResponse httpRes) throws Exception {
        return this.convertRes(httpRes, session.cryptoKey, RecommendGardenListRes.class);
    }

    @Override
    public void onSuccess(final RecommendGardenListRes res) {
        // Both values are replaced together, so the next request sends a matching id and key.
        this.session.sessionId = res.sessionId;
        this.session.cryptoKey = res.cryptoKey;
        Logger.debug(this.url + " RES:" + res);
    }

    /**
     * A failure is ignored and the session keeps its earlier id and key.
     */
    @Override
    public void onFailure(int statusCode, byte[] responseContent) {
        // nop
    }
}
