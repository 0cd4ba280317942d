/*
 * Posts a RubyInfoReq through processReq with the shared session's current id and key, decodes the
 * reply into a RubyInfoRes with the session's key, and on success replaces the session's id and
 * key with those returned. The JSON body is fixed at construction, while the session is read when
 * connect runs.
 */
package com.quatera.school.api.user;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.user.model.RubyInfoReq;
import com.quatera.school.api.user.model.RubyInfoRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class RubyInfo extends AbstractHttp<RubyInfoRes> {
	private SessionData session;

	public RubyInfo(String url, RubyInfoReq req, SessionData session) {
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
	protected RubyInfoRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, RubyInfoRes.class);
	}

	@Override
	public void onSuccess(RubyInfoRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(this.url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] b) {
	}
}
