// Stand-in for Google Play services' GoogleApiClient (Play services are not here). connect() signs
// in the device's first Google account (AccountManager, type "com.google") and reports
// onConnected; with no such account it reports SIGN_IN_REQUIRED, resolved by the platform's
// account chooser.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	static final String ACCOUNT_TYPE = "com.google";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;
		private final List<Api> apis = new ArrayList<Api>();
		private final List<Scope> scopes = new ArrayList<Scope>();

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.context = context;
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			scopes.add(scope);
			return this;
		}

		/**
		 * This stub builds a client even when no API was added, while the Play services builder
		 * throws in that case.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder builder;
	private String accountName;

	private GoogleApiClient(Builder builder) {
		this.builder = builder;
	}

	/**
	 * Unlike Play services, where connect() returns at once and the callback comes later, this
	 * stub calls onConnected or onConnectionFailed before connect() returns.
	 */
	public void connect() {
		Account[] accounts = AccountManager.get(builder.context).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length > 0) {
			accountName = accounts[0].name;
			Log.d("GoogleApiClient", "connect " + accountName + " " + builder.apis + " " + builder.scopes);
			builder.callbacks.onConnected(null);
		} else {
			PendingIntent chooser = PendingIntent.getActivity(builder.context, 0,
					AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE }, null, null, null, null), 0);
			builder.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser));
		}
	}

	public void disconnect() {
		accountName = null;
	}

	public boolean isConnected() {
		return accountName != null;
	}

	/** The signed-in account's name, null while not connected. */
	public String getAccountName() {
		return accountName;
	}
}
