// Stand-in for Google Play services' GoogleApiClient (Play services are not here).
package com.google.android.gms.common.api;

public class GoogleApiClient {
	public static class Builder {
	}

	public boolean isConnected() {
		return false;
	}
}
