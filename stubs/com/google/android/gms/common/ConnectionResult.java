// Stand-in for Google Play services' ConnectionResult (Play services are not here): a connection's
// outcome, with the PendingIntent that resolves it when there is one.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int statusCode;
	private final PendingIntent resolution;

	public ConnectionResult(int statusCode, PendingIntent resolution) {
		this.statusCode = statusCode;
		this.resolution = resolution;
	}

	public int getErrorCode() {
		return statusCode;
	}

	public boolean hasResolution() {
		return statusCode != SUCCESS && resolution != null;
	}

	/**
	 * No hasResolution check here, unlike Play services.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}
}
