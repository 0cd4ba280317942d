/*
 * Posts a roulette list request for the current session. The constructor serializes the body to
 * JSON once. connect builds the POST with processReq, using the session id and key, and sends it
 * through connectInternal. The reply is decoded with the key the session holds at that point.
 * onSuccess stores the id and key the server returned, and failures are ignored.
 */
package com.quatera.school.api.deco;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.deco.model.RouletteListReq;
import com.quatera.school.api.deco.model.RouletteListRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class RouletteList extends AbstractHttp<RouletteListRes> {
    private SessionData session;

    public RouletteList(String url, RouletteListReq body, SessionData sessionData) {
        this.url = url;
        this.session = sessionData;
        json = asJson(body);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest httpReqest = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(httpReqest, session.sessionId, session.cryptoKey);
        connectInternal(env, httpReqest);
    }

    @Override
    protected RouletteListRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, RouletteListRes.class);
    }

    @Override
    public void onSuccess(RouletteListRes res) {
        // RouletteListRes does not extend ApiResponse but declares its own sessionId and
        // cryptoKey, so the next request made with this SessionData uses the new pair.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int status, byte[] res) {
    }
}
