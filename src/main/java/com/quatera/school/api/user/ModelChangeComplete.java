/*
 * Posts a ModelChangeReq through processReq using the id and key the shared session holds when
 * connect runs, and decodes the reply into a ModelChangeRes with the session's key. On success it
 * overwrites the session's id and key with the reply's values. The request JSON is fixed when the
 * object is constructed.
 */
package com.quatera.school.api.user;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.user.model.ModelChangeReq;
import com.quatera.school.api.user.model.ModelChangeRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class ModelChangeComplete extends AbstractHttp<ModelChangeRes> {
	private SessionData session;

	public ModelChangeComplete(String url, ModelChangeReq req, SessionData session) {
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
