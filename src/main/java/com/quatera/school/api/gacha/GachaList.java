/*
 * Fetches the gacha list by HTTP POST within a session. The constructor serializes the request.
 * connect attaches the session id and key and sends it. convertResponse converts the reply into
 * GachaListRes using the session's key. onSuccess copies the returned id and key into the shared
 * SessionData.
 */
package com.quatera.school.api.gacha;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.gacha.model.GachaListReq;
import com.quatera.school.api.gacha.model.GachaListRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class GachaList extends AbstractHttp<GachaListRes> {
	private SessionData session;

	public GachaList(String url, GachaListReq req, SessionData session) {
		this.url = url;
		this.session = session;
		json = asJson(req);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment environment) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}

	@Override
	protected GachaListRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, GachaListRes.class);
	}

	@Override
	public void onSuccess(GachaListRes res) {
		// Later requests built on this SessionData use the id and key returned here.
		this.session.sessionId = res.sessionId;
		this.session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] responseBytes) {

	}

}
