/*
 * Sends an event request as an HTTP POST within a session. The constructor serializes the request
 * body once. connect attaches the session id and crypto key and sends the request. convertResponse
 * converts the reply through convertRes, passing the session's key and EventRes. onSuccess writes
 * the returned id and key back into the shared SessionData.
 */
package com.quatera.school.api.event;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.event.model.EventReq;
import com.quatera.school.api.event.model.EventRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class Event extends AbstractHttp<EventRes> {
	private SessionData session;

	public Event(String url, EventReq req, SessionData session) {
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
	protected EventRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, EventRes.class);
	}

	@Override
	public void onSuccess(EventRes res) {
		// Overwrites the shared session, so later requests built from this SessionData carry the
		// id and key returned here.
		this.session.sessionId = res.sessionId;
		this.session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] responseBytes) {

	}
}
