/*
 * Runs HTTP requests one at a time through a queue of entries, each holding a chain of clients
 * that run in order. Only the head entry advances, one state step per act call. Each client's end
 * callback moves its entry to finished, to the next chained client, to a timed retry, or to an
 * error. An error shows a single dialog. While that dialog exists, new posts fail at once with
 * code -2 and waiting entries are force-failed. When the dialog is removed, the queue is cleared
 * and the title scene is shown. Every method that touches the queue locks the manager, including
 * the end callback.
 */
package com.quatera.school.framework;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.HttpClient;
import com.quatera.school.api.common.model.MaintenanceRes;
import com.quatera.school.component.FramedWebViewScene;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.component.dialog.ServerMaintenanceDialog;
import com.quatera.school.constant.Url;
import com.quatera.school.scene.title.TitleScene;

public class ConnectionManager {
	private enum ConnectionState {
		STANDBY, RETRY, CONNECTING, FINISH, NETWORK_ERROR, SERVER_MAINTENANCE
	}

	private final RootStage rootStage;
	/**
	 * Ordered queue; index 0 is the only entry that is ever started or processed.
	 */
	private final Array<ApiObject> queue = new Array<ConnectionManager.ApiObject>(true, 16, ApiObject.class);
	public CommonMessageDialog errorDialog;

	public ConnectionManager(final RootStage rootStage) {
		this.rootStage = rootStage;
	}

	/**
	 * With an error dialog up, the client fails immediately with -2. Otherwise it is queued, and
	 * it starts right away only when it is the sole entry.
	 */
	public synchronized void post(final HttpClient client) {
		if (hasError()) {
			Logger.debug("ConnectionQueue(size=" + queue.size + ")/Error(Go to title) URL:" + client.getUrl());
			client.onFailure(-2, null);
			return;
		}
		ApiObject apiObject = new ApiObject(client);
		queue.add(apiObject);
		if (queue.size == 1) {
			apiObject.state = ConnectionState.CONNECTING;
			apiObject.onStart();
		}
	}

	/**
	 * Appends to the head entry's chain, so the client runs after that entry's current clients and
	 * before later posts. With an empty queue the client is only logged, neither run nor failed.
	 */
	public synchronized void chain(final HttpClient client) {
		if (queue.size == 0) {
			Logger.debug("ConnectionQueue(size=0)/Fail(chain) URL:" + client.getUrl());
			return;
		}
		ApiObject apiObject = queue.first();
		apiObject.addHttp(client);
	}

	/**
	 * act calls this on every frame while the head is in NETWORK_ERROR; the hasError guard keeps
	 * it to one dialog.
	 */
	private void raiseNetworkError() {
		if (hasError()) {
			return;
		}
		errorDialog = new NetworkErrorDialog(rootStage) {

			@Override
			public boolean remove() {
				boolean result = super.remove();

				// TitleSceneが表示されていれば表示しない
				for (Actor actor : rootStage.rootLayer.getChildren()) {
					if (actor instanceof TitleScene) {
						errorDialog = null;
						// Clear queue, because don't retry connection.
						clearQueue();
						return result;
					}
				}

				TitleScene titleScene = new TitleScene(rootStage) {
					@Override
					protected void init(Group layer) {
						super.init(layer);
						errorDialog = null;
						// Clear queue, because don't retry connection.
						clearQueue();
						// Clear queue on network error
						rootStage.popupLayer.clearQueueOnNetworkError();
					}
				};
				rootStage.setRootScene(titleScene);
				return result;
			}

			@Override
			public void onOk() {
			}
		};
		errorDialog.showQueue();

		// The head is in NETWORK_ERROR, so it is skipped here; only STANDBY or CONNECTING entries
		// have all their chained clients failed with -2.
		for (ApiObject obj : queue) {
			if (!(obj.state == ConnectionState.STANDBY || obj.state == ConnectionState.CONNECTING)) {
				continue;
			}
			obj.forceFailure();
		}
	}

	private boolean hasError() {
		return errorDialog != null;
	}

	/**
	 * Works like raiseNetworkError, but shows a maintenance dialog and then shows a news web view
	 * once the title scene is reached.
	 */
	private void raiseServerMaintenance(final MaintenanceRes maintenanceRes) {
		if (hasError()) {
			return;
		}
		// Built before the dialog so that both removal branches can show the same scene.
		final FramedWebViewScene newsScene = new FramedWebViewScene(rootStage, Url.getNewsUrl(rootStage.gameData.sessionData.lang, rootStage.environment.getOsName()));

		errorDialog = new ServerMaintenanceDialog(rootStage, maintenanceRes) {
			@Override
			public boolean remove() {
				boolean result = super.remove();

				// TitleSceneが表示されていれば表示しない
				for (Actor actor : rootStage.rootLayer.getChildren()) {
					if (actor instanceof TitleScene) {
						errorDialog = null;
						// Clear queue, because don't retry connection.
						clearQueue();
						newsScene.showQueue();
						return result;
					}
				}

				TitleScene titleScene = new TitleScene(rootStage) {
					@Override
					protected void init(Group layer) {
						super.init(layer);
						errorDialog = null;
						// Clear queue, because don't retry connection.
						clearQueue();
						// Clear queue on network error
						rootStage.popupLayer.clearQueueOnNetworkError();
						newsScene.showQueue();
					}
				};
				rootStage.setRootScene(titleScene);
				return result;
			}

			@Override
			public void onOk() {
			}

		};
		errorDialog.showQueue();

		for (ApiObject obj : queue) {
			if (!(obj.state == ConnectionState.STANDBY || obj.state == ConnectionState.CONNECTING)) {
				continue;
			}
			obj.forceFailure();
		}
	}

	/**
	 * Empties each entry's chain and then the queue, so act stays idle until the next post.
	 */
	private synchronized void clearQueue() {
		for (ApiObject apiObject : queue) {
			apiObject.httpQueue.clear();
		}
		queue.clear();
	}

	/**
	 * Advances only the head. FINISH removes the head, and the next entry, still in STANDBY,
	 * starts on the following call. Error states stay at the head while the dialog is up.
	 */
	synchronized void act(final float delta) {
		if (queue.size == 0) {
			return;
		}
		ApiObject apiObject = queue.first();
		switch (apiObject.state) {
		case STANDBY:
			apiObject.onStart();
			break;
		case CONNECTING:
			apiObject.underConnection();
			break;
		case FINISH:
			queue.removeIndex(0);
			break;
		case NETWORK_ERROR:
			raiseNetworkError();
			break;
		case RETRY:
			apiObject.checkRetry(delta);
			break;
		case SERVER_MAINTENANCE:
			raiseServerMaintenance(apiObject.maintenanceRes);
			break;
		default:
			break;
		}
	}

	/**
	 * One queued request: a chain of clients run one at a time, with its own state and retry
	 * timer.
	 */
	private class ApiObject {
		private ConnectionState state = ConnectionState.STANDBY;
		public MaintenanceRes maintenanceRes;
		private int retryInterval;
		private float retryElapse;
		private final Array<HttpClient> httpQueue = new Array<HttpClient>(true, 8, HttpClient.class);

		public ApiObject(final HttpClient httpClient) {
			this.addHttp(httpClient);
		}

		/**
		 * Hooks the client's end callback so that completion drives this entry's state.
		 */
		private void addHttp(final HttpClient httpClient) {
			httpQueue.add(httpClient);
			httpClient.setOnEnd(new Runnable() {
				@Override
				public void run() {
					onEnd();
				}
			});
		}

		/**
		 * State is set to CONNECTING first, so an empty chain falls straight through to FINISH.
		 */
		private void onStart() {
			state = ConnectionState.CONNECTING;
			if (httpQueue.size == 0) {
				Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish(Cannot start)");
				state = ConnectionState.FINISH;
				return;
			}
			final HttpClient client = httpQueue.first();
			Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/Start URL:" + client.getUrl());
			client.connect(rootStage.environment);
		}

		/**
		 * Calls process on the first client on each act call while connecting.
		 */
		private void underConnection() {
			if (httpQueue.size == 0) {
				Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish(Cannot process the connection)");
				state = ConnectionState.FINISH;
				return;
			}
			final HttpClient client = httpQueue.first();
			client.process();
		}

		/**
		 * Checks outcomes in a fixed order: maintenance, then network error, then retry, then
		 * success. Only success removes the client from the chain.
		 */
		private void onEnd() {
			synchronized (ConnectionManager.this) {
				if (httpQueue.size == 0) {
					Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish(Nothing to do)");
					state = ConnectionState.FINISH;
					return;
				}
				final HttpClient client = httpQueue.first();
				HttpClient.ResultState resultState = client.getResultState();
				maintenanceRes = resultState.getMaintenanceRes();
				if (maintenanceRes != null) {
					Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/ServerMaintenance URL:" + client.getUrl());
					state = ConnectionState.SERVER_MAINTENANCE;
					return;
				}
				if (resultState.isNetworkError()) {
					Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/NetworkError URL:" + client.getUrl());
					state = ConnectionState.NETWORK_ERROR;
					return;
				}
				if (resultState.isRetry()) {
					int count = resultState.getRetryCount();
					state = ConnectionState.RETRY;
					retryElapse = 0f;
					// Retry count 2 gives 10 plus a random 0..9, so 10 to 19 seconds.
					retryInterval = count * 5 + MathUtils.random(0, 9);
					Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/Retry(" + retryInterval + "sec) URL:" + client.getUrl());
					return;
				}
				// The next chained client starts from STANDBY on the following act call.
				httpQueue.removeIndex(0);
				if (httpQueue.size > 0) {
					Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/Chain URL:" + client.getUrl());
					state = ConnectionState.STANDBY;
					return;
				}
				Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish URL:" + client.getUrl());
				state = ConnectionState.FINISH;
			}
		}

		/**
		 * Once the summed frame deltas reach the interval, STANDBY makes onStart reconnect the
		 * same first client.
		 */
		private void checkRetry(final float delta) {
			retryElapse += delta;
			if (retryElapse < retryInterval) {
				return;
			}
			state = ConnectionState.STANDBY;
		}

		/**
		 * Fails every chained client with -2 but leaves the state and the chain unchanged.
		 */
		private void forceFailure() {
			for (HttpClient client : httpQueue) {
				Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/ForceFailure URL:" + client.getUrl());
				client.onFailure(-2, null);
			}
		}

	}
}
