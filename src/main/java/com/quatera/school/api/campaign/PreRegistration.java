/*
 * Sends a pre-registration request as a POST whose body is the JSON of a PreRegistrationReq,
 * prepared through processReq with the session id and crypto key, and decodes a PreRegistrationRes
 * with the same key. On success the response's session id and key are written back into the shared
 * SessionData for the following calls.
 */
package com.quatera.school.api.campaign;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.campaign.model.PreRegistrationReq;
import com.quatera.school.api.campaign.model.PreRegistrationRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class PreRegistration extends AbstractHttp<PreRegistrationRes> {
    private SessionData session;

    public PreRegistration(String url, PreRegistrationReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug("REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected PreRegistrationRes convertResponse(Net.HttpResponse resp) throws Exception {
        // Runs before onSuccess, so the cryptoKey read here is still the one used for the request.
        return convertRes(resp, session.cryptoKey, PreRegistrationRes.class);
    }

    @Override
    public void onSuccess(PreRegistrationRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;

        Logger.debug(url + " RES:" + res);
    }

    /**
     * This override ignores the status and body and leaves the session unchanged.
     */
    @Override
    public void onFailure(int status, byte[] content) {
    }
}
