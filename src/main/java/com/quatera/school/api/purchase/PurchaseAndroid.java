/*
 * Sends an Android purchase request and rolls the shared session forward. The constructor
 * serializes the request to JSON, connect posts it through processReq using the session's current
 * id and key, and convertResponse decodes the reply with the session key. On success the session
 * id and key are replaced by the ones in the response, while the failure callback leaves the
 * session untouched.
 */
package com.quatera.school.api.purchase;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.purchase.model.PurchaseAndroidReq;
import com.quatera.school.api.purchase.model.PurchaseAndroidRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class PurchaseAndroid extends AbstractHttp<PurchaseAndroidRes> {

    /**
     * Shared session: read when sending and decoding, overwritten on success.
     */
    private SessionData session;

    public PurchaseAndroid(final String url, final PurchaseAndroidReq purchaseAndroidReq, final SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(purchaseAndroidReq);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        Net.HttpRequest httpRequest = new Net.HttpRequest("POST");
        processReq(httpRequest, session.sessionId, session.cryptoKey);

        connectInternal(env, httpRequest);
    }

    @Override
    protected PurchaseAndroidRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
        // Reads whatever key the session holds when the response arrives.
        return convertRes(httpResponse, session.cryptoKey, PurchaseAndroidRes.class);
    }

    @Override
    public void onSuccess(final PurchaseAndroidRes result) {
        // Every later call through this session uses this new id and key.
        session.sessionId = result.sessionId;
        session.cryptoKey = result.cryptoKey;
        Logger.debug(url + " RES:" + result);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) {
    }
}
