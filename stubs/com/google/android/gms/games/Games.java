// Stand-in for Google Play Games' Games entry points (Play Games is not here): the player is the
// client's signed-in account, the screens are intents carrying the ids they were given, and the
// writes are logged under the tag "Games" with what they send.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public class Games {
	static final String TAG = "Games";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	/**
	 * Only logs; Play Games would also sign the player out.
	 */
	public static void signOut(GoogleApiClient client) {
		Log.d(TAG, "signOut " + client.getAccountName());
	}

	public static class Players {
		public static String getCurrentPlayerId(GoogleApiClient client) {
			return client.getAccountName();
		}
	}

	public static class Leaderboards {
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
					.setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE)
					.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Log.d(TAG, "submitScore " + client.getAccountName() + " " + leaderboardId + " " + score);
		}
	}

	public static class Achievements {
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
					.setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
		}

		public static void unlock(GoogleApiClient client, String id) {
			Log.d(TAG, "unlock " + client.getAccountName() + " " + id);
		}

		public static void increment(GoogleApiClient client, String id, int numSteps) {
			Log.d(TAG, "increment " + client.getAccountName() + " " + id + " " + numSteps);
		}
	}
}
