/*
 * Posts a ModelChangeReq through processReq with the shared session's current id and key, then
 * decodes the reply with the session's key into the ModelChangeRes type shared with the other
 * model-change calls. A successful reply replaces the session's id and key. The JSON is serialized
 * at construction, but the session is read only at connect.
 */
package com.quatera.school.api.user;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.user.model.ModelChangeReq;
import com.quatera.school.api.user.model.ModelChangeRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class ModelChangeConfirm extends AbstractHttp<ModelChangeRes> {
	private SessionData session;

	public ModelChangeConfirm(String url, ModelChangeReq req, SessionData session) {
		this.url = url;
		this.session = session;

		json = asJson(req);
		Logger.debug(this.url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment env) {
		final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);
		connectInternal(env, req);
	}

	@Override
	protected ModelChangeRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, ModelChangeRes.class);
	}

	@Override
	public void onSuccess(ModelChangeRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(this.url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] b) {
	}
}
