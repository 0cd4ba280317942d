/*
 * Base class for encrypted JSON API calls over the libGDX network layer. A subclass sets url and
 * json, builds a request with processReq (headers, optional session id, then a zlib-deflated,
 * AES-CFB-encrypted body) and hands it to connectInternal. The response arrives on
 * HttpResponseListenerImpl, which calls convertResponse and onSuccess for status 200, or onFailure
 * otherwise. Every terminal path goes through end(), which sets the ended flag and runs the onEnd
 * callback. The private State records retry, network-error and maintenance outcomes, and
 * getResultState turns them into a HttpClient.ResultState for the caller.
 */
package com.quatera.school.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.school.api.common.model.ErrorRes;
import com.quatera.school.api.common.model.MaintenanceRes;
import com.quatera.school.api.exception.JsonConvertException;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PackageType;
import com.quatera.school.logic.CryptoUtil;
import com.quatera.school.logic.HttpUtil;
import com.quatera.school.logic.ZlibUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;

public abstract class AbstractHttp<S> implements HttpClient {
	/**
	 * One static Jackson mapper serves every instance, for request bodies, responses and error or
	 * maintenance bodies alike.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Upper bound on transport-failure retries counted in State.retryCount.
	 */
	protected static final int MAX_RETRY_COUNT = 3;
	/**
	 * Relative path; setUrlAndBaseHeaders resolves it through PackageType.serverUrl.
	 */
	protected String url;
	/**
	 * Request body text; processReq deflates and encrypts it, so it must be set first, because a
	 * null value throws in deflateJson.
	 */
	protected String json;

	/**
	 * Shared between connectInternal and the listener callbacks, which may run later on another
	 * thread.
	 */
	private final State state = new State();

	private Runnable onEnd;

	@Override
	public abstract void connect(Environment environment);

	protected final void connectInternal(Environment environment, Net.HttpRequest request) {
		// Clears the per-attempt flags but keeps retryCount, so repeated connects on one instance
		// add up toward MAX_RETRY_COUNT.
		this.state.ended = false;
		this.state.retry = false;

		// Offline: reports ERROR_NOT_CONNECTED and ends without sending; networkError and retry
		// stay false.
		if (!HttpUtil.isNetworkAvailable(environment)) {
			onFailure(ApiConstants.ERROR_NOT_CONNECTED, null);
			end();
			return;
		}

		HttpResponseListenerImpl listener = new HttpResponseListenerImpl();
		// Returns at once; the outcome is delivered later through the listener.
		Gdx.net.sendHttpRequest(request, listener);
	}

	/**
	 * Lets a caller seed the retry count before connecting.
	 */
	public void setRetryCount(int retryCount) {
		this.state.retryCount = retryCount;
	}

	/**
	 * Wraps Jackson's checked exception in the unchecked JsonConvertException.
	 */
	protected String asJson(Object object) {
		try {
			return objectMapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new JsonConvertException(e);
		}
	}

	/**
	 * Any parse failure is logged with the raw text and rethrown as JsonConvertException, which
	 * the listener reports as ERROR_CONVERT_RESPONSE.
	 */
	protected <T> T fromJson(String json, Class<T> clazz) {
		try {
			return objectMapper.readValue(json, clazz);
		} catch (Exception e) {
			Logger.debug("resJson:" + json);
			throw new JsonConvertException(e);
		}
	}

	/**
	 * Encrypts with the given IV and sets the body with its exact byte length.
	 */
	protected Net.HttpRequest setCryptoContent(Net.HttpRequest request, byte[] content, byte[] iv) {
		byte[] encryptContent = CryptoUtil.encryptByAesCfbNoPadding(content, iv);
		request.setContent(new ByteArrayInputStream(encryptContent), encryptContent.length);
		return request;
	}

	/**
	 * Undoes the request pipeline in reverse: decrypt first, then inflate; throws
	 * DataFormatException when the decrypted bytes are not valid zlib data.
	 */
	protected byte[] getCryptoContent(Net.HttpResponse response, byte[] iv) throws DataFormatException {
		return ZlibUtils.inflate(CryptoUtil.decryptByAesCfbNoPadding(response.getResult(), iv));
	}

	protected Net.HttpRequest processReq(Net.HttpRequest req, byte[] iv) {
		return processReq(req, null, iv);
	}

	/**
	 * Order: URL and base headers, then the session header when the id is non-null, then body =
	 * encrypt(deflate(UTF-8 bytes of json)).
	 */
	protected Net.HttpRequest processReq(Net.HttpRequest req, String sessionId, byte[] iv) {
		setUrlAndBaseHeaders(req, url);
		if (sessionId != null) {
			setSessionId(req, sessionId);
		}
		byte[] deflated = deflateJson(json);
		setCryptoContent(req, deflated, iv);
		return req;
	}

	/**
	 * Decrypts and inflates the body, decodes it as UTF-8 and maps it to the given class.
	 */
	protected <T> T convertRes(Net.HttpResponse res, byte[] iv, Class<T> clazz) throws Exception {
		byte[] retInfBuf = getCryptoContent(res, iv);
		return fromJson(new String(retInfBuf, ApiConstants.UTF8), clazz);
	}

	protected Net.HttpRequest setUrlAndBaseHeaders(Net.HttpRequest req, String url) {
		req.setUrl(PackageType.serverUrl(url));
		req.setTimeOut(ApiConstants.TIME_OUT_MILLIS);
		req.setHeader("Content-Type", "application/moo");
		// The debug header is only added on debug packages.
		if (PackageType.isDebugModePackage()) {
			req.setHeader("X-MOO-DEBUG", "TRUE");
		}
		return req;
	}

	protected Net.HttpRequest setSessionId(Net.HttpRequest req, String sessionId) {
		req.setHeader("sessionId", sessionId);
		return req;
	}

	protected byte[] deflateJson(String json) {
		return ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * A null body is parsed as an empty string; that or any unparsable body yields a fresh
	 * ErrorRes instead of throwing.
	 */
	private ErrorRes createErrorRes(byte[] byteArray) {
		String json = (byteArray != null) ? new String(byteArray, ApiConstants.UTF8) : "";
		try {
			return objectMapper.readValue(json, ErrorRes.class);
		} catch (IOException e) {
			Logger.debug("Json parse error. " + "json[" + json + "]");
			return new ErrorRes();
		}
	}

	private static class State {
		private int retryCount = 0;
		private boolean retry = false;
		private boolean networkError = false;
		private MaintenanceRes maintenanceRes;
		private boolean ended;

		/**
		 * Same fallback as createErrorRes, but defaults to MaintenanceRes.createDefault().
		 */
		private void setMaintenanceRes(byte[] byteArray) {
			String json = (byteArray != null) ? new String(byteArray, ApiConstants.UTF8) : "";
			try {
				maintenanceRes = objectMapper.readValue(json, MaintenanceRes.class);
			} catch (IOException e) {
				Logger.debug("Json parse error. " + "json[" + json + "]");
				maintenanceRes = MaintenanceRes.createDefault();
			}
		}
	}

	@Override
	public void setOnEnd(Runnable onEnd) {
		this.onEnd = onEnd;
	}

	/**
	 * Setting ended first makes later failed or cancelled callbacks return early, so onEnd runs
	 * once per attempt.
	 */
	private void end() {
		state.ended = true;
		if (this.onEnd != null) {
			this.onEnd.run();
		}
	}

	@Override
	public void process() {
	}

	@Override
	public ResultState getResultState() {
		// Retry is reported while the flag is set and count ≤ 3. Example: a failure at count 2
		// sets count 3 and retry true, so 3 ≤ 3 reports retry. The next connect clears retry, and
		// a further failure at count 3 goes to the network-error branch instead.
		return new ResultState(state.networkError,
				state.maintenanceRes,
				state.retry && state.retryCount <= MAX_RETRY_COUNT,
				state.retryCount);
	}

	/**
	 * Called only for status 200; throwing JsonConvertException selects the conversion-failure
	 * path, and any other exception selects the error-body path.
	 */
	protected abstract S convertResponse(Net.HttpResponse httpResponse) throws Exception;

	public abstract void onSuccess(S res);

	private class HttpResponseListenerImpl implements Net.HttpResponseListener {
		@Override
		public void handleHttpResponse(Net.HttpResponse httpResponse) {
			try {
				final int statusCode = httpResponse.getStatus().getStatusCode();
				Logger.debug("HTTP STATUS:" + statusCode);
				S convertedRes;
				try {
					if (statusCode == 200) {
						convertedRes = convertResponse(httpResponse);
					} else {
						// A non-200 status is thrown so it shares the error-body handling below.
						throw new Exception();
					}
				} catch (JsonConvertException e) {
					Logger.debug("Json convert エラー", e);
					// Conversion failures pass no body; the return still passes through the outer
					// finally, so end() runs.
					AbstractHttp.this.onFailure(ApiConstants.ERROR_CONVERT_RESPONSE, null);
					return;
				} catch (Exception e) {
					// Also reached for a 200 response whose decryption or inflation fails, in
					// which case onFailure receives 200 as the code.
					byte[] responseBytes = new byte[0];
					try {
						responseBytes = httpResponse.getResult();
						ErrorRes res = createErrorRes(responseBytes);
						Logger.debug("ErrorRes:" + res);
						// A 503 stores maintenance details; otherwise an ErrorRes code equal to
						// ERROR_CRYPTO marks the result as a network error.
						if (statusCode == ApiConstants.STATUSCODE_SERVER_MAINTENANCE) {
							state.setMaintenanceRes(responseBytes);
						} else if (ApiConstants.ERROR_CRYPTO.equals(res.code)) {
							Logger.debug("Session Error url:" + url);
							state.networkError = true;
						}
					} finally {
						// Runs even if reading or parsing the body throws, so onFailure is always
						// called with the status and whatever bytes were read.
						Logger.debug("Error status:" + statusCode);
						AbstractHttp.this.onFailure(statusCode, responseBytes);
					}
					return;
				}
				AbstractHttp.this.onSuccess(convertedRes);

			} finally {
				// Runs after success and after both failure branches.
				end();
			}
		}

		@Override
		public void failed(Throwable throwable) {
			// Ignores callbacks that arrive after the attempt already ended.
			if (state.ended) {
				return;
			}
			// Below the limit, only the retry flag is set and no onFailure is sent; the caller
			// learns of it through getResultState.
			if (state.retryCount < AbstractHttp.MAX_RETRY_COUNT) {
				state.retry = true;
				state.retryCount++;
				end();
			} else {
				// Retries exhausted: flagged as a network error and reported as ERROR_IO.
				state.networkError = true;
				AbstractHttp.this.onFailure(ApiConstants.ERROR_IO, null);
				end();
			}
		}

		@Override
		public void cancelled() {
			if (state.ended) {
				return;
			}
			// Cancellation reports ERROR_IO without setting networkError or retry.
			AbstractHttp.this.onFailure(ApiConstants.ERROR_IO, null);
			end();
		}
	}
}
