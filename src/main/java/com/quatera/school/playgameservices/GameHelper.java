package com.quatera.school.playgameservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.quatera.school.framework.Logger;

/**
 * Play Games sign-in helper used by PlayGameManager and AndroidLauncher. It owns the
 * GoogleApiClient, connects on start while automatic attempts remain, and reports every finished
 * attempt through GameHelperListener. Results arrive later on the main thread, as from a real
 * connection. The Play services stand-in in this build never connects, so each attempt ends in
 * onSignInFailed, as on a device without Play services.
 */
public class GameHelper {
	/** Client flag for the games API, the only one the app asks for. */
	public static final int CLIENT_GAMES = 0x01;

	/** Request code of the sign-in resolution; must differ from PlayGameConfig.REQUEST_CODE. */
	public static final int RC_SIGN_IN = 9001;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final int requestedClients;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private GoogleApiClient apiClient;
	private GameHelperListener listener;
	private boolean debugLogEnabled;
	/** Three automatic attempts unless the app sets another limit; 0 turns them off. */
	private int maxAutoSignInAttempts = 3;
	private int autoSignInAttempts;
	private boolean connecting;

	/**
	 * Ends the running attempt with the client's state.
	 */
	private final Runnable connectionResult = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			if (apiClient.isConnected()) {
				debugLog("Connected.");
				notifyListener(true);
			} else {
				debugLog("Connection failed: Play services are not available.");
				notifyListener(false);
			}
		}
	};

	/**
	 * The activity would host a sign-in resolution; the stand-in client offers none, so it is not
	 * kept.
	 */
	public GameHelper(Activity activity, int clients) {
		this.requestedClients = clients;
	}

	public void enableDebugLog(boolean enabled) {
		debugLogEnabled = enabled;
	}

	public void setMaxAutoSignInAttempts(int max) {
		maxAutoSignInAttempts = max;
	}

	/**
	 * Makes the client; call once, before onStart.
	 */
	public void setup(GameHelperListener listener) {
		this.listener = listener;
		debugLog("Setup: requested clients " + requestedClients);
		apiClient = new GoogleApiClient();
	}

	/**
	 * Starts an automatic attempt while fewer than maxAutoSignInAttempts were made in this helper's
	 * life.
	 */
	public void onStart(Activity activity) {
		if (autoSignInAttempts < maxAutoSignInAttempts) {
			autoSignInAttempts++;
			debugLog("onStart: automatic sign-in " + autoSignInAttempts + "/" + maxAutoSignInAttempts);
			connect();
		} else {
			debugLog("onStart: no automatic sign-in");
		}
	}

	public void onStop() {
		debugLog("onStop");
		disconnect();
	}

	public boolean isConnecting() {
		return connecting;
	}

	/**
	 * Drops a running attempt; its result is never reported.
	 */
	public void disconnect() {
		debugLog("Disconnecting client.");
		handler.removeCallbacks(connectionResult);
		connecting = false;
	}

	/**
	 * Sign-in the player asked for: a connected client is reported at once, a running attempt is
	 * left to finish, otherwise a new attempt starts.
	 */
	public void beginUserInitiatedSignIn() {
		if (apiClient.isConnected()) {
			debugLog("beginUserInitiatedSignIn: already connected");
			notifyListener(true);
		} else if (connecting) {
			debugLog("beginUserInitiatedSignIn: already connecting");
		} else {
			connect();
		}
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	/**
	 * Only RC_SIGN_IN is handled: RESULT_OK after a resolution connects again, anything else ends
	 * the sign-in as failed.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_SIGN_IN) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			debugLog("onActivityResult: resolution succeeded, connecting again");
			connect();
		} else {
			debugLog("onActivityResult: resolution ended with " + resultCode);
			notifyListener(false);
		}
	}

	private void connect() {
		debugLog("Connecting client.");
		connecting = true;
		handler.removeCallbacks(connectionResult);
		handler.post(connectionResult);
	}

	private void notifyListener(boolean success) {
		if (success) {
			listener.onSignInSucceeded();
		} else {
			listener.onSignInFailed();
		}
	}

	private void debugLog(String message) {
		if (debugLogEnabled) {
			Logger.debug("GameHelper: " + message);
		}
	}
}
