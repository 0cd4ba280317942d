/*
 * Posts a ModelChangeReq through processReq with the shared session's id and key, and decodes the
 * reply into a ModelChangeRes with the key the session holds at that moment. On success the
 * session's id and key are replaced with the returned ones. The request JSON is fixed at
 * construction, while the id and key are read only when connect runs.
 */
package com.quatera.school.api.user;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.user.model.ModelChangeReq;
import com.quatera.school.api.user.model.ModelChangeRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class ModelChange extends AbstractHttp<ModelChangeRes> {
	private SessionData session;

	public ModelChange(String url, ModelChangeReq req, SessionData session) {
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
