/*
 * Posts an UpdateReq through processReq with the id and key the shared session holds at connect
 * time, decodes the reply into an UpdateRes with the session's key, and on success replaces the
 * session's id and key with the returned ones. The request JSON is built once, when the object is
 * constructed.
 */
package com.quatera.school.api.user;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.user.model.UpdateReq;
import com.quatera.school.api.user.model.UpdateRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class Update extends AbstractHttp<UpdateRes> {

	private SessionData session;

	public Update(String url, UpdateReq req, SessionData session) {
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
	protected UpdateRes convertResponse(Net.HttpResponse res) throws Exception {

		return convertRes(res, session.cryptoKey, UpdateRes.class);
	}

	@Override
	public void onSuccess(UpdateRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(this.url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] content) {

	}
}
