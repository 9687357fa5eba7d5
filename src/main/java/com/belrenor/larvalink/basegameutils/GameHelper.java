/*
 * Drives Play Games sign-in over one GoogleApiClient. setup must run first: it builds the client
 * from the builder, creating a builder if none was made, and keeps the listener. onStart and
 * beginUserInitiatedSignIn connect, and the client answers through onConnected or
 * onConnectionFailed. onConnectionFailed may start a resolution, whose result comes back through
 * onActivityResult and reconnects. Success or final failure reaches the listener.
 */
package com.belrenor.larvalink.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Play Games through a GoogleApiClient and reports to a listener.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();

		void onSignout();
	}

	/**
	 * A bit flag tested against the clientsToUse mask; only this bit adds the Games API and scope.
	 */
	public static final int CLIENT_GAMES = 1;

	// Request code of the sign-in resolution (the account chooser)
	static final int RC_RESOLVE = 9001;
	static final String TAG = "GameHelper";

	Activity mActivity;
	int mRequestedClients;
	GoogleApiClient.Builder mGoogleApiClientBuilder = null;
	GoogleApiClient mGoogleApiClient = null;
	GameHelperListener mListener = null;
	boolean mConnectOnStart = true;
	// A sign-in that connects on start resolves a failure only this many times
	int mMaxAutoSignInAttempts = 3;
	/**
	 * Counts resolutions tried for automatic sign-ins. Nothing here resets it, so the limit spans
	 * the helper's life.
	 */
	int mAutoSignInAttempts = 0;
	/**
	 * Set while a sign-in the user asked for is in flight. It lifts the automatic limit and is
	 * cleared on success or failure.
	 */
	boolean mUserInitiatedSignIn = false;
	boolean mDebugLog = false;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public GoogleApiClient.Builder createApiClientBuilder() {
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		if ((mRequestedClients & CLIENT_GAMES) != 0) {
			builder.addApi(Games.API);
			builder.addScope(Games.SCOPE_GAMES);
		}
		mGoogleApiClientBuilder = builder;
		return builder;
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public void setMaxAutoSignInAttempts(int max) {
		mMaxAutoSignInAttempts = max;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		if (mGoogleApiClientBuilder == null) {
			createApiClientBuilder();
		}
		mGoogleApiClient = mGoogleApiClientBuilder.build();
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}

	public void onStart(Activity act) {
		// The activity is replaced on each start so that resolutions launch from the current one.
		mActivity = act;
		if (mConnectOnStart) {
			debugLog("onStart: connecting");
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		debugLog("onStop: disconnecting");
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		debugLog("beginUserInitiatedSignIn");
		mUserInitiatedSignIn = true;
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected");
		mUserInitiatedSignIn = false;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed: " + result.getErrorCode());
		// A user sign-in always tries the resolution. Otherwise the counter is compared, then
		// raised: with the limit 3, the first three failures resolve and the fourth goes straight
		// to signInFailed. The counter is not raised when there is no resolution.
		if (result.hasResolution() && (mUserInitiatedSignIn || mAutoSignInAttempts++ < mMaxAutoSignInAttempts)) {
			try {
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				// Returning here leaves the outcome to onActivityResult.
				return;
			} catch (IntentSender.SendIntentException e) {
				debugLog("resolution could not be started: " + e);
			}
		}
		signInFailed();
	}

	void signInFailed() {
		mUserInitiatedSignIn = false;
		mListener.onSignInFailed();
	}

	public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE) {
			return false;
		}
		debugLog("onActivityResult: resolution answered " + responseCode);
		if (responseCode == Activity.RESULT_OK) {
			// With an account chosen, connecting again ends in onConnected or onConnectionFailed.
			mGoogleApiClient.connect();
		} else {
			signInFailed();
		}
		return true;
	}

	// The listener is not told: the caller reports the sign-out itself
	public void signOut() {
		if (!mGoogleApiClient.isConnected()) {
			debugLog("signOut: already signed out");
			return;
		}
		Games.signOut(mGoogleApiClient);
		mGoogleApiClient.disconnect();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		// False before setup, while the client is still null.
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}
}
