// Stand-in for AdMob's ad loading (no ad network here): every request gives a blank ad, reported
// to the listener once the main looper runs, as a network answer would be.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class AdLoader {
	private AdListener listener;
	boolean loaded;

	void setListener(AdListener listener) {
		this.listener = listener;
	}

	void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
				if (listener != null) listener.onAdLoaded();
			}
		});
	}

	void open() {
		loaded = false;
		if (listener != null) {
			listener.onAdOpened();
			listener.onAdClosed();
		}
	}
}
