/*
 * Posts a HomeDataReq through processReq using the id and key held in a shared SessionData,
 * decodes the reply with the session's key, and on success copies the reply's session id and
 * crypto key back into that session. Because connect reads the session when it runs, not when the
 * object is built, calls sharing one session use whatever pair the last successful call stored.
 */
package com.quatera.school.api.user;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.user.model.HomeDataReq;
import com.quatera.school.api.user.model.HomeDataRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class HomeData extends AbstractHttp<HomeDataRes> {
	private SessionData session;

	public HomeData(String url, HomeDataReq req, SessionData session) {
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
	protected HomeDataRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, HomeDataRes.class);
	}

	@Override
	public void onSuccess(HomeDataRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(this.url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] content) {
	}
}
