/*
 * Runs a gacha draw by HTTP POST within a session, using the same flow as the list call. The
 * constructor serializes the request, and connect sends it with the session id and key. The reply
 * is converted with the session's key. On success, the returned id and key are copied into the
 * shared SessionData.
 */
package com.quatera.school.api.gacha;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.gacha.model.GachaRunReq;
import com.quatera.school.api.gacha.model.GachaRunRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class GachaRun extends AbstractHttp<GachaRunRes> {
	private SessionData session;

	public GachaRun(String url, GachaRunReq req, SessionData session) {
		this.url = url;
		this.session = session;
		json = asJson(req);
		// Unlike Event and GachaList, this request sets a retry count, here 3.
		setRetryCount(3);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment environment) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}

	@Override
	protected GachaRunRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, GachaRunRes.class);
	}

	@Override
	public void onSuccess(GachaRunRes res) {
		this.session.sessionId = res.sessionId;
		this.session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] responseBytes) {

	}
}
