// Stand-in for Google Play Games' Games entry points (Play Games is not here).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
	public static class Players {
		public static String getCurrentPlayerId(GoogleApiClient client) {
			return null;
		}
	}

	public static class Leaderboards {
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return null;
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		}
	}

	public static class Achievements {
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return null;
		}

		public static void unlock(GoogleApiClient client, String id) {
		}

		public static void increment(GoogleApiClient client, String id, int numSteps) {
		}
	}
}
