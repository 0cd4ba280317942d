/*
 * Sends an HTTP HEAD request to a server-relative URL and reports either the response or a
 * failure. connect checks connectivity, resolves the URL through PackageType and gives the request
 * a 60 s timeout. The listener treats any status from 200 to 399 as success, passing the response
 * to onSuccess, and otherwise calls onFailure. Every outcome ends through end(), which marks the
 * attempt ended and runs onEnd, so late failed or cancelled callbacks are ignored.
 */
package com.quatera.school.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PackageType;
import com.quatera.school.logic.HttpUtil;

public abstract class HttpHead implements HttpClient {
	private final String url;
	private final State state = new State();
	private Runnable onEnd;

	public HttpHead(String url) {
		this.url = url;
	}

	@Override
	public void connect(Environment environment) {
		// Resets the flag so a reused instance can accept callbacks again.
		this.state.ended = false;

		// Offline: reports ERROR_NOT_CONNECTED with a null body and ends without sending.
		if (!HttpUtil.isNetworkAvailable(environment)) {
			onFailure(ApiConstants.ERROR_NOT_CONNECTED, null);
			end();
			return;
		}

		// The HEAD method is passed as a plain string.
		Net.HttpRequest request = new Net.HttpRequest("HEAD");
		request.setUrl(PackageType.serverUrl(url));
		request.setTimeOut(ApiConstants.TIME_OUT_MILLIS);
		Net.HttpResponseListener listener = new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				try {
					final int status = httpResponse.getStatus().getStatusCode();
					Logger.debug("HTTP status:" + status);
					// Integer division accepts 200–399: 200/200 and 399/200 give 1, while 404/200
					// gives 2 and 199/200 gives 0.
					if ((status / 200) != 1) {
						onFailure(status, StreamUtils.EMPTY_BYTES);
						return;
					}
					onSuccess(httpResponse);
				} finally {
					// Runs on both the success and the failure branch.
					end();
				}
			}

			@Override
			public void failed(Throwable t) {
				Logger.debug(url + " failed", t);
				if (state.ended) {
					return;
				}
				// Only transport failures set networkError; cancellation does not.
				state.networkError = true;
				onFailure(ApiConstants.ERROR_IO, StreamUtils.EMPTY_BYTES);
				end();
			}

			@Override
			public void cancelled() {
				Logger.debug(url + " cancelled");
				if (state.ended) {
					return;
				}
				onFailure(ApiConstants.ERROR_IO, StreamUtils.EMPTY_BYTES);
				end();
			}
		};
		Gdx.net.sendHttpRequest(request, listener);
	}

	private void end() {
		state.ended = true;
		if (this.onEnd != null) {
			this.onEnd.run();
		}
	}

	@Override
	public void setOnEnd(Runnable onEnd) {
		this.onEnd = onEnd;
	}

	@Override
	public void process() {
	}

	@Override
	public ResultState getResultState() {
		// Carries only the network-error flag; no maintenance data and no retry, since this class
		// never retries.
		return new ResultState(state.networkError,
				null,
				false,
				0);
	}

	@Override
	public String getUrl() {
		return url;
	}

	private static class State {
		private boolean ended;
		private boolean networkError = false;
	}

	public abstract void onSuccess(Net.HttpResponse httpResponse);
}
