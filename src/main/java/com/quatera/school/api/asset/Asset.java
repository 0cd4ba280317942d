/*
 * Sends the asset request as a POST built from the JSON of an AssetReq, which processReq prepares
 * with the current session id and crypto key, and decodes the AssetRes with that key. On success
 * the id and key from the response replace those in the shared SessionData, so later calls use
 * them.
 */
package com.quatera.school.api.asset;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.asset.model.AssetReq;
import com.quatera.school.api.asset.model.AssetRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class Asset extends AbstractHttp<AssetRes> {
    private final SessionData session;

    public Asset(String url, AssetReq asset, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(asset);
        Logger.debug("REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected AssetRes convertResponse(Net.HttpResponse resp) throws Exception {
        // The response is decoded before onSuccess replaces cryptoKey, so it is read with the key
        // the request was sent with.
        return convertRes(resp, session.cryptoKey, AssetRes.class);
    }

    @Override
    public void onSuccess(AssetRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;

        Logger.debug(url + " RES:" + res);
    }

    /**
     * This override leaves the session untouched on failure.
     */
    @Override
    public void onFailure(int status, byte[] content) {
    }
}
