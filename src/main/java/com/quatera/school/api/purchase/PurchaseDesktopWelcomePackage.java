/*
 * Posts a desktop welcome-package purchase and advances the shared session. The request is turned
 * into JSON in the constructor, connect sends it through processReq with the session's current id
 * and key, and convertResponse decodes the reply with the session key into the shared
 * welcome-package response type. onSuccess saves the returned id and key; on failure the session
 * stays as it was.
 */
package com.quatera.school.api.purchase;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.purchase.model.PurchaseDesktopWelcomePackageReq;
import com.quatera.school.api.purchase.model.PurchaseWelcomePackageRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class PurchaseDesktopWelcomePackage extends AbstractHttp<PurchaseWelcomePackageRes> {

    /**
     * Shared with other calls; its id and key change only in onSuccess.
     */
    private SessionData session;

    public PurchaseDesktopWelcomePackage(final String url, final PurchaseDesktopWelcomePackageReq req, final SessionData session) {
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
        // Decodes with the key the session holds at response time.
        return convertRes(httpResponse, session.cryptoKey, PurchaseWelcomePackageRes.class);
    }

    @Override
    public void onSuccess(final PurchaseWelcomePackageRes result) {
        // Both values are replaced together, so later calls send the new pair.
        session.sessionId = result.sessionId;
        session.cryptoKey = result.cryptoKey;
        Logger.debug(url + " RES:" + result);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) {
    }
}
