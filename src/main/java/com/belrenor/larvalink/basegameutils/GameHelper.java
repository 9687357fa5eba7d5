package com.belrenor.larvalink.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in to Play Games through a GoogleApiClient and reports to a listener.
 */
public class GameHelper {
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();

		void onSignout();
	}

	public static final int CLIENT_GAMES = 1;

	public GameHelper(Activity activity, int clientsToUse) {
	}

	public GoogleApiClient.Builder createApiClientBuilder() {
		return null;
	}

	public void setConnectOnStart(boolean connectOnStart) {
	}

	public void setMaxAutoSignInAttempts(int max) {
	}

	public void setup(GameHelperListener listener) {
	}

	public void enableDebugLog(boolean enabled) {
	}

	public void onStart(Activity act) {
	}

	public void onStop() {
	}

	public void beginUserInitiatedSignIn() {
	}

	public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
		return false;
	}

	public void signOut() {
	}

	public GoogleApiClient getApiClient() {
		return null;
	}

	public boolean isSignedIn() {
		return false;
	}
}
