/*
 * Posts a sale request from the JSON of a SaleReq, using processReq with the session's current id
 * and crypto key, and decodes a SaleRes with that key. When the call succeeds, the returned
 * session id and key replace the shared SessionData values so later requests carry them.
 */
package com.quatera.school.api.campaign;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.campaign.model.SaleReq;
import com.quatera.school.api.campaign.model.SaleRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class Sale extends AbstractHttp<SaleRes> {
    private final SessionData session;

    public Sale(String url, SaleReq bonus, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(bonus);
        Logger.debug("REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected SaleRes convertResponse(Net.HttpResponse resp) throws Exception {
        // The key read here is the one in place before onSuccess replaces it.
        return convertRes(resp, session.cryptoKey, SaleRes.class);
    }

    @Override
    public void onSuccess(SaleRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;

        Logger.debug(url + " RES:" + res);
    }

    /**
     * Nothing is done on failure; the session is left as it was.
     */
    @Override
    public void onFailure(int status, byte[] content) {
    }
}
