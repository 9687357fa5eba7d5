// Stand-in for Google Play services' GooglePlayServicesUtil (Play services are not here): Play
// services count as available when their package, com.google.android.gms, is installed.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * Unlike Play services, version is unchecked.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
