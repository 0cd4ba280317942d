/*
 * Posts an iOS welcome-package purchase and advances the shared session. The constructor turns the
 * request into JSON, connect sends it through processReq with the session's current id and key,
 * and convertResponse decodes the reply with the session key into the welcome-package response
 * type shared with the other stores. onSuccess stores the returned id and key, while a failure
 * keeps the previous pair.
 */
package com.quatera.school.api.purchase;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.purchase.model.PurchaseIOSWelcomePackageReq;
import com.quatera.school.api.purchase.model.PurchaseWelcomePackageRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class PurchaseIOSWelcomePackage extends AbstractHttp<PurchaseWelcomePackageRes> {

    /**
     * Session shared with other calls; updated only when a reply succeeds.
     */
    private SessionData session;

    public PurchaseIOSWelcomePackage(final String url, final PurchaseIOSWelcomePackageReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(req);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        Net.HttpRequest httpRequest = new Net.HttpRequest("POST");
        processReq(httpRequest, session.sessionId, session.cryptoKey);

        connectInternal(env, httpRequest);
    }

    @Override
    protected PurchaseWelcomePackageRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
        // The key comes from the session at decode time, not from the moment of sending.
        return convertRes(httpResponse, session.cryptoKey, PurchaseWelcomePackageRes.class);
    }

    @Override
    public void onSuccess(final PurchaseWelcomePackageRes result) {
        // Replacing both values here means the next call must wait for this one to succeed to send
        // the current pair.
        session.sessionId = result.sessionId;
        session.cryptoKey = result.cryptoKey;
        Logger.debug(url + " RES:" + result);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) {
    }
}
