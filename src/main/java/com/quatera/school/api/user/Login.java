/*
 * Posts a LoginReq through processReq with the shared session's current id and key, and decodes
 * the reply with the session's key. On success it stores the returned session id and crypto key,
 * plus the last login and creation times, in the session. Because onFailure does nothing, a failed
 * login leaves all four fields as they were.
 */
package com.quatera.school.api.user;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.user.model.LoginReq;
import com.quatera.school.api.user.model.LoginRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class Login extends AbstractHttp<LoginRes> {

	private SessionData session;

	public Login(String url, LoginReq req, SessionData session) {

		this.url = url;
		this.session = session;

		json = asJson(req);
		Logger.debug("Login#sendJson\n" + json + "\n-----------------");
		Logger.debug(this.url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment env) {
		final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);
		connectInternal(env, req);
	}

	@Override
	protected LoginRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, LoginRes.class);
	}

	@Override
	public void onSuccess(LoginRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		session.last_login = res.lastLogin;
		session.created_time = res.createdTime;
		Logger.debug(this.url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] content) {
	}
}
