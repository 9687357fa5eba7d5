// Stand-in for the offer-wall SDK's Factory (the SDK and its server are not here): it keeps what
// initialize was given (the install report goes out from that activity) and logs the calls it
// would send on. Offers come from the SDK's server, which hands them to the kept receiver;
// whoever plays that server reads the receiver here.
package net.cyvenor.sdk;

import android.app.Activity;
import android.util.Log;

public class Factory {
	private static final String TAG = "CyvenorSDK";

	static Receiver receiver;
	private static Activity activity;
	private static String gameId;
	private static boolean initialized;

	public static void initialize(Activity activity, Receiver receiver, String gameId, int sdkMode) {
		Factory.activity = activity;
		Factory.receiver = receiver;
		Factory.gameId = gameId;
		initialized = true;
		Log.d(TAG, "initialize " + gameId + " mode " + sdkMode);
	}

	public static boolean isInitializationFinished() {
		return initialized;
	}

	public static void launchOfferWall(Activity activity, String userId, String scenario) {
		Log.d(TAG, "launchOfferWall " + gameId + " " + userId + " " + scenario + " from " + activity.getLocalClassName());
	}

	public static void sendAction(Activity activity, String laType) {
		Log.d(TAG, "sendAction " + gameId + " " + laType + " from " + activity.getLocalClassName());
	}

	public static void runInstallReport() {
		Log.d(TAG, "runInstallReport " + gameId + " from " + activity.getLocalClassName());
	}
}
