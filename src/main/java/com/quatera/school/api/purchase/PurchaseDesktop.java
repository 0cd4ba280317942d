/*
 * Sends a desktop purchase request and moves the shared session on. The constructor serializes the
 * request to JSON, connect posts it via processReq with the current session id and key, and
 * convertResponse decodes the reply using the session key. onSuccess copies the response's session
 * id and key into the session, and the empty failure callback keeps the old pair.
 */
package com.quatera.school.api.purchase;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.purchase.model.PurchaseDesktopReq;
import com.quatera.school.api.purchase.model.PurchaseDesktopRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class PurchaseDesktop extends AbstractHttp<PurchaseDesktopRes> {

    /**
     * Read by connect and convertResponse; written by onSuccess.
     */
    private SessionData session;

    public PurchaseDesktop(final String url, final PurchaseDesktopReq purchaseDesktopReq, final SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(purchaseDesktopReq);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        Net.HttpRequest httpRequest = new Net.HttpRequest("POST");
        processReq(httpRequest, session.sessionId, session.cryptoKey);

        connectInternal(env, httpRequest);
    }

    @Override
    protected PurchaseDesktopRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
        // Uses the session key as it stands when the response is decoded.
        return convertRes(httpResponse, session.cryptoKey, PurchaseDesktopRes.class);
    }

    @Override
    public void onSuccess(final PurchaseDesktopRes result) {
        // From here on, requests built on this session carry the returned id and key.
        session.sessionId = result.sessionId;
        session.cryptoKey = result.cryptoKey;
        Logger.debug(url + " RES:" + result);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) {
    }
}
