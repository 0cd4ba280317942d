/*
 * Sends an iOS purchase request and rolls the shared session forward. The constructor serializes
 * the request to JSON, connect posts it through processReq with the session's current id and key,
 * and convertResponse decodes the reply with the session key. onSuccess replaces the session id
 * and key with the response's values, and the empty failure callback leaves them alone.
 */
package com.quatera.school.api.purchase;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.purchase.model.PurchaseIOSReq;
import com.quatera.school.api.purchase.model.PurchaseIOSRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class PurchaseIOS extends AbstractHttp<PurchaseIOSRes> {

    /**
     * Read when sending and decoding, overwritten after a successful reply.
     */
    private SessionData session;

    public PurchaseIOS(final String url, final PurchaseIOSReq purchaseIOSReq, final SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(purchaseIOSReq);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        Net.HttpRequest httpRequest = new Net.HttpRequest("POST");
        processReq(httpRequest, session.sessionId, session.cryptoKey);

        connectInternal(env, httpRequest);
    }

    @Override
    protected PurchaseIOSRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
        // Takes the key from the session as it is when the reply is decoded.
        return convertRes(httpResponse, session.cryptoKey, PurchaseIOSRes.class);
    }

    @Override
    public void onSuccess(final PurchaseIOSRes result) {
        // Later requests on this session use the id and key set here.
        session.sessionId = result.sessionId;
        session.cryptoKey = result.cryptoKey;
        Logger.debug(url + " RES:" + result);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) {
    }
}
