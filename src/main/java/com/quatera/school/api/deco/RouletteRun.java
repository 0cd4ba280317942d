/*
 * Posts a roulette run for the current session. The body is serialized to JSON in the constructor.
 * connect prepares the POST with the session id and key and hands it to connectInternal.
 * convertResponse decodes the reply with the key the session holds at that point. onSuccess then
 * swaps in the id and key the server sent back, and failures are ignored.
 */
package com.quatera.school.api.deco;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.deco.model.RouletteReq;
import com.quatera.school.api.deco.model.RouletteRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class RouletteRun extends AbstractHttp<RouletteRes> {
    private SessionData session;

    public RouletteRun(String url, RouletteReq body, SessionData sessionData) {
        this.url = url;
        this.session = sessionData;
        json = asJson(body);
        // The retry count is set to 3 through the base class; RouletteList sets none.
        setRetryCount(3);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest httpReqest = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(httpReqest, session.sessionId, session.cryptoKey);
        connectInternal(env, httpReqest);
    }

    @Override
    protected RouletteRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, RouletteRes.class);
    }

    @Override
    public void onSuccess(RouletteRes res) {
        // The pair is stored in the shared SessionData, so whichever request uses this session
        // next sends the new id and key.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int status, byte[] res) {

    }
}
