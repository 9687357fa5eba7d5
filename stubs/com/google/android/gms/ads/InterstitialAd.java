// Stand-in for AdMob's InterstitialAd (no ad network here): a blank full-screen ad that opens
// and closes at once when shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private final AdLoader loader = new AdLoader();

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		loader.setListener(listener);
	}

	public void loadAd(AdRequest request) {
		loader.load();
	}

	public boolean isLoaded() {
		return loader.loaded;
	}

	public void show() {
		loader.open();
	}
}
