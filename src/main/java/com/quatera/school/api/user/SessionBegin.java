/*
 * Posts the request as zlib-deflated JSON, then inflates, UTF-8 decodes and parses the reply into
 * a SessionBeginRes, in the same way as GameBegin. It does not call processReq and never reads the
 * session. The session is only written: on success its id and crypto key are replaced with the
 * returned ones, which calls that use processReq then read when they connect.
 */
package com.quatera.school.api.user;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.user.model.SessionBeginReq;
import com.quatera.school.api.user.model.SessionBeginRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;
import com.quatera.school.logic.ZlibUtils;

import java.io.ByteArrayInputStream;

public class SessionBegin extends AbstractHttp<SessionBeginRes> {
	private SessionData session;

	public SessionBegin(String url, SessionBeginReq req, SessionData session) {
		this.url = url;
		this.session = session;

		json = asJson(req);

		Logger.debug(this.url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment env) {
		final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		// Only the URL and base headers are set, so this request carries no session id or key.
		setUrlAndBaseHeaders(req, this.url);

		final byte[] content = deflateJson(json);
		req.setContent(new ByteArrayInputStream(content), content.length);

		connectInternal(env, req);
	}

	@Override
	protected SessionBeginRes convertResponse(Net.HttpResponse res) throws Exception {
		final byte[] inflated = ZlibUtils.inflate(res.getResult());
		return fromJson(new String(inflated, ApiConstants.UTF8), SessionBeginRes.class);
	}

	@Override
	public void onSuccess(SessionBeginRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug("/user/session RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] content) {

	}
}
