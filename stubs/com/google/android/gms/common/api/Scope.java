// Stand-in for Google Play services' Scope (Play services are not here): an OAuth scope a
// GoogleApiClient asks the signed-in account for.
package com.google.android.gms.common.api;

public final class Scope {
	private final String scopeUri;

	public Scope(String scopeUri) {
		this.scopeUri = scopeUri;
	}

	@Override
	public String toString() {
		return scopeUri;
	}
}
