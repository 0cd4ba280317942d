/*
 * Posts a bonus request built from the JSON of a BonusReq, prepared by processReq with the
 * session's current id and crypto key, then decodes a BonusRes with that same key. A successful
 * response hands back a new session id and key, which overwrite the shared SessionData so the next
 * request uses them.
 */
package com.quatera.school.api.campaign;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.campaign.model.BonusReq;
import com.quatera.school.api.campaign.model.BonusRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class Bonus extends AbstractHttp<BonusRes> {
    private final SessionData session;

    public Bonus(String url, BonusReq bonus, SessionData session) {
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
    protected BonusRes convertResponse(Net.HttpResponse resp) throws Exception {
        // Decoding uses the key held before onSuccess swaps it, matching the key the request was
        // built with.
        return convertRes(resp, session.cryptoKey, BonusRes.class);
    }

    @Override
    public void onSuccess(BonusRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;

        Logger.debug(url + " RES:" + res);
    }

    /**
     * Failures are not handled here; the session keeps its previous id and key.
     */
    @Override
    public void onFailure(int status, byte[] content) {
    }
}
