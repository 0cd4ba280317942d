/*
 * Posts a TokenReq through processReq with the shared session's current id and key, decodes the
 * reply into a TokenRes with the session's key, and on success stores the returned id and key in
 * the session. The JSON is serialized once in the constructor, while the session is read when
 * connect runs.
 */
package com.quatera.school.api.user;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.user.model.TokenReq;
import com.quatera.school.api.user.model.TokenRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class Token extends AbstractHttp<TokenRes> {
	private SessionData session;

	public Token(String url, TokenReq req, SessionData session) {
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
	protected TokenRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, TokenRes.class);
	}

	@Override
	public void onSuccess(TokenRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(this.url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] content) {
	}
}
