/*
 * Sends a POST whose body is the request serialized to JSON and zlib-deflated, then inflates the
 * reply, decodes it as UTF-8 and parses it into a GameBeginRes. The JSON is built once in the
 * constructor, so later changes to the request object are not sent. Unlike the other calls here,
 * it holds no SessionData, sends no session id or key, and its success callback only logs.
 */
package com.quatera.school.api.user;

import com.badlogic.gdx.Net;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.exception.JsonConvertException;
import com.quatera.school.api.user.model.GameBeginReq;
import com.quatera.school.api.user.model.GameBeginRes;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;
import com.quatera.school.logic.ZlibUtils;

import java.io.ByteArrayInputStream;

public class GameBegin extends AbstractHttp<GameBeginRes> {
	public GameBegin(String url, GameBeginReq req) {
		this.url = url;
		final ObjectMapper mapper = new ObjectMapper();
		try {
			json = mapper.writeValueAsString(req);
		} catch (final JsonProcessingException e) {
			throw new JsonConvertException(e);
		}
		Logger.debug(this.url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment env) {
		final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		this.setUrlAndBaseHeaders(req, this.url);

		final byte[] content = deflateJson(json);
		// The declared length is the deflated byte count, not the JSON length.
		req.setContent(new ByteArrayInputStream(content), content.length);

		connectInternal(env, req);
	}

	@Override
	protected GameBeginRes convertResponse(Net.HttpResponse res) throws Exception {
		final byte[] inflated = ZlibUtils.inflate(res.getResult());
		return fromJson(new String(inflated, ApiConstants.UTF8), GameBeginRes.class);
	}

	@Override
	public void onSuccess(GameBeginRes res) {
		Logger.debug("/usr/begin RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] content) {
	}
}
