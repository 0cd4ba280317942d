/*
 * Posts an Android welcome-package purchase and advances the shared session. The request becomes
 * JSON in the constructor, connect sends it through processReq with the session's current id and
 * key, and convertResponse decodes the reply with the session key into the welcome-package
 * response type. onSuccess stores the returned id and key in the session; a failure changes
 * nothing.
 */
package com.quatera.school.api.purchase;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.purchase.model.PurchaseAndroidWelcomePackageReq;
import com.quatera.school.api.purchase.model.PurchaseWelcomePackageRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class PurchaseAndroidWelcomePackage extends AbstractHttp<PurchaseWelcomePackageRes> {

    /**
     * Session state shared with other calls and replaced on success.
     */
    private SessionData session;

    public PurchaseAndroidWelcomePackage(final String url, final PurchaseAndroidWelcomePackageReq req, final SessionData session) {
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
        // The decode key is read from the session at response time, not saved at send time.
        return convertRes(httpResponse, session.cryptoKey, PurchaseWelcomePackageRes.class);
    }

    @Override
    public void onSuccess(final PurchaseWelcomePackageRes result) {
        // Overwrites both values, so the next request must use this new pair.
        session.sessionId = result.sessionId;
        session.cryptoKey = result.cryptoKey;
        Logger.debug(url + " RES:" + result);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) {
    }
}
