/*
 * Downloads a server-relative URL with GET and hands the whole body to onSuccess as one byte array
 * held in memory. It follows the same flow as HttpHead: a connectivity check, then an asynchronous
 * request, then a status check on the response, with every outcome ending in end(). The ended flag
 * keeps failed or cancelled callbacks that arrive after completion from reporting twice.
 * getResultState exposes only whether a transport failure happened.
 */
package com.quatera.school.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PackageType;
import com.quatera.school.logic.HttpUtil;

import java.util.concurrent.TimeUnit;

public abstract class OnMemoryDownloader implements HttpClient {

	/**
	 * 90 s = 90000 ms, longer than the 60 s ApiConstants.TIME_OUT_MILLIS used by the other
	 * requests.
	 */
	private static final int DOWNLOAD_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(90);
	private final String url;

	private final State state = new State();
	private Runnable onEnd;

	public OnMemoryDownloader(String url) {
		this.url = url;
	}

	@Override
	public void connect(Environment environment) {
		// Resets the flag so the instance can be connected again.
		this.state.ended = false;

		// Offline: ERROR_NOT_CONNECTED with a null body, then end without sending.
		if (!HttpUtil.isNetworkAvailable(environment)) {
			onFailure(ApiConstants.ERROR_NOT_CONNECTED, null);
			end();
			return;
		}

		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
		request.setUrl(PackageType.serverUrl(url));
		request.setTimeOut(DOWNLOAD_TIMEOUT);
		Net.HttpResponseListener listener = new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				try {
					final int status = httpResponse.getStatus().getStatusCode();
					Logger.debug("HTTP status:" + status);
					// Integer division accepts 200–399; for example 500/200 is 2, which reports
					// failure with an empty byte array.
					if ((status / 200) != 1) {
						onFailure(status, StreamUtils.EMPTY_BYTES);
						return;
					}
					// The whole body is read into memory here before onSuccess is called.
					onSuccess(httpResponse.getResult());
				} finally {
					// end() runs whether onSuccess or onFailure was called.
					end();
				}
			}

			@Override
			public void failed(Throwable t) {
				Logger.debug(url + " failed", t);
				// Skips reporting when the attempt has already ended.
				if (state.ended) {
					return;
				}
				// Only this branch sets networkError, which getResultState then reports.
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
				// Cancellation reports ERROR_IO but leaves networkError false.
				onFailure(ApiConstants.ERROR_IO, StreamUtils.EMPTY_BYTES);
				end();
			}
		};
		Gdx.net.sendHttpRequest(request, listener);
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
		// No maintenance data and no retry information; only the network-error flag.
		return new ResultState(state.networkError,
				null,
				false,
				0);
	}

	private static class State {
		private boolean ended;
		private boolean networkError = false;
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * Sets ended before running onEnd, so callbacks arriving later are ignored.
	 */
	private void end() {
		state.ended = true;
		if (this.onEnd != null) {
			this.onEnd.run();
		}
	}

	public abstract void onSuccess(byte[] bytes);
}
