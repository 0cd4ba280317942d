/*
 * Posts a WelcomePackageReq through processReq with the shared session's current id and key, and
 * decodes the reply into a WelcomePackageRes with the session's key. A successful reply overwrites
 * the session's id and key, which the next call reads when it connects. The JSON body is
 * serialized once, in the constructor.
 */
package com.quatera.school.api.user;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.user.model.WelcomePackageReq;
import com.quatera.school.api.user.model.WelcomePackageRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class WelcomePackage extends AbstractHttp<WelcomePackageRes> {
	private SessionData session;

	public WelcomePackage(String url, WelcomePackageReq req, SessionData session) {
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
	protected WelcomePackageRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, WelcomePackageRes.class);
	}

	@Override
	public void onSuccess(WelcomePackageRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(this.url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] content) {
	}
}
