/*
 * Contract for the request classes: connect starts a request, failures come back through
 * onFailure, the onEnd callback runs once the attempt finishes, and getResultState then reports
 * network error, maintenance data and retry status.
 */
package com.quatera.school.api;

import com.quatera.school.api.common.model.MaintenanceRes;
import com.quatera.school.framework.Environment;

public interface HttpClient {

	void connect(Environment environment);

	/**
	 * errorCode is either an HTTP status or one of the negative ApiConstants client codes;
	 * errorMessage may be null.
	 */
	void onFailure(final int errorCode, final byte[] errorMessage);

	String getUrl();

	void setOnEnd(Runnable onEnd);

	ResultState getResultState();

	void process();

	/**
	 * Immutable snapshot built by getResultState, read after onEnd has run.
	 */
	class ResultState {
		private final boolean networkError;
		private final MaintenanceRes maintenanceRes;
		private final boolean retry;
		private final int retryCount;

		public ResultState(boolean networkError, MaintenanceRes maintenanceRes, boolean retry, int retryCount) {
			this.networkError = networkError;
			this.maintenanceRes = maintenanceRes;
			this.retry = retry;
			this.retryCount = retryCount;
		}

		public MaintenanceRes getMaintenanceRes() {
			return maintenanceRes;
		}

		public boolean isNetworkError() {
			return networkError;
		}

		public boolean isRetry() {
			return retry;
		}

		public int getRetryCount() {
			return retryCount;
		}
	}
}
