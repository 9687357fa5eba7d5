/*
 * Shows a WebView's load progress in the current Unity activity's window progress indicator.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

public class WebChromeClientEx extends WebChromeClient {
	@SuppressWarnings("unused")
	@Override
	public void onProgressChanged(WebView view, int progress) {
		// to draw progress in title.
		Activity ac = UnityPlayer.currentActivity;
		// WebView reports 0–100, while Activity.setProgress takes 0–10000, so 50 becomes 5000.
		ac.setProgress(progress * 100);
	}
}
