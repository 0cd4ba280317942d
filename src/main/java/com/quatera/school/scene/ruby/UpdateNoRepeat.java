/*
 * An Update request that reports failures through its own isError flag and hands its outcome to a
 * SaveDataCallback on the game thread. getResultState rebuilds the base result and keeps its
 * maintenance and retry values. On success it refreshes the mail list from the response and stores
 * the success time before calling back. On failure it first hides the loading wait and then passes
 * the HTTP status to the callback.
 */
package com.quatera.school.scene.ruby;

import com.quatera.school.api.HttpClient;
import com.quatera.school.api.user.Update;
import com.quatera.school.api.user.model.UpdateReq;
import com.quatera.school.api.user.model.UpdateRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.logic.InfoManager;

public class UpdateNoRepeat extends Update {

	private final RootStage rootStage;
	private final SaveDataManager.SaveDataCallback callback;
	private boolean isError = false;

	public UpdateNoRepeat(final RootStage rootStage, final String host, final UpdateReq req, SessionData sessionData, final SaveDataManager.SaveDataCallback callback)
	{
		super(host, req, sessionData);
		this.rootStage = rootStage;
		this.callback = callback;
	}

	@Override
	public HttpClient.ResultState getResultState() {
		HttpClient.ResultState resultState = super.getResultState();
		// A new ResultState is built with isError as its first argument; the other values are
		// copied from the base state.
		return new HttpClient.ResultState(
				isError,
				resultState.getMaintenanceRes(),
				resultState.isRetry(),
				resultState.getRetryCount()
		);
	}

	@Override
	public void onSuccess(final UpdateRes response)
	{
		super.onSuccess(response);
		// Game data and the callback are touched only inside runGameThread, after super.onSuccess
		// has run.
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				InfoManager.refreshMailList(rootStage.gameData, response.mailList);
				// The success timestamp is stored before callback.onSuccess, so the callback
				// already sees the updated time.
				rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = System.currentTimeMillis();
                callback.onSuccess();
			}
		});
	}

	@Override
	public void onFailure(final int status, final byte[] body) {
		super.onFailure(status, body);
		// isError is set before the game-thread task is posted, so a later getResultState call
		// reports the failure.
		this.isError = true;
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				// callback.onFailure runs only from the completion runnable of hideWaitTime, which
				// means the loading wait is dismissed first.
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
                        callback.onFailure(status);
					}
				});
			}
		});
	}
}
