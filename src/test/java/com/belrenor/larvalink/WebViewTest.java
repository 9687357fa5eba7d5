package com.belrenor.larvalink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.belrenor.larvalink.webview.BelrenorWebView;
import com.belrenor.larvalink.webview.BelrenorWebViewDialog;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;

import net.talveren.unitywebview.WebChromeClientEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The web view dialog as Unity drives it, a page's fullscreen view, and the progress of Unity's own web view. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	static BelrenorWebViewDialog open(BelrenorPlugin p) {
		p.BelrenorWebViewSetting("http://example.com/", 10, 20, 30, 40);
		p.BelrenorWebViewCreate();
		idle(0);
		return p._dialog;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The plugin's dialog flag is static: no open dialog outlives a test. */
	@After
	public void reset() {
		BelrenorPlugin.isLoadingDialog = false;
	}

	@Test
	public void webView() throws Exception {
		BelrenorPlugin p = Host.launch();
		BelrenorWebViewDialog d = open(p);
		DisplayMetrics m = p.getResources().getDisplayMetrics();
		WindowManager.LayoutParams w = d.getWindow().getAttributes();
		assertEquals(Arrays.asList(10, 20, m.widthPixels - 40, m.heightPixels - 60), Arrays.asList(w.x, w.y, w.width, w.height));
		ShadowWebView web = shadowOf(d._belrenorWebView);
		assertEquals("http://example.com/", web.getLastLoadedUrl());
		assertTrue(d.isShowing());

		p.onPause();
		assertFalse(d.isShowing());
		p.onResume();
		idle(200);
		assertTrue(d.isShowing());

		web.pushEntryToHistory("http://example.com/");
		web.pushEntryToHistory("http://example.com/next");
		p.BelrenorWebViewGoBack();
		idle(0);
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(d.isShowing());
		assertEquals(Arrays.asList(), Host.unity());

		p.BelrenorWebViewGoBack();
		idle(0);
		assertFalse(d.isShowing());
		assertEquals(Arrays.asList("Main.BelrenorWebViewClose()"), Host.unity());
		p.onPause();
		p.onResume();
		idle(200);
		assertFalse(d.isShowing());

		p.BelrenorWebViewClose();
		idle(0);
		assertTrue(web.wasDestroyCalled());
		assertTrue(shadowOf(d).hasBeenDismissed());
	}

	@Test
	public void customView() throws Exception {
		BelrenorPlugin p = Host.launch();
		BelrenorWebView web = open(p)._belrenorWebView;
		View video = new View(p);
		boolean[] hidden = { false };
		shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
		Intent i = shadowOf(p).getNextStartedActivity();
		String name = p.getPackageManager().resolveActivity(i, 0).activityInfo.name;
		Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), i).setup().get();
		assertSame(a.findViewById(android.R.id.content), video.getParent().getParent());

		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertTrue(hidden[0]);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, ((View) web.getParent()).getVisibility());
	}

	/** A page with a title bar that asks for the progress feature. */
	public static class Page extends Activity {
		protected void onCreate(Bundle state) {
			setTheme(android.R.style.Theme);
			requestWindowFeature(Window.FEATURE_PROGRESS);
			super.onCreate(state);
		}
	}

	@Test
	public void progress() {
		Activity a = Robolectric.buildActivity(Page.class).setup().get();
		UnityPlayer.currentActivity = a;
		new WebChromeClientEx().onProgressChanged(null, 50);
		int id = Resources.getSystem().getIdentifier("progress_horizontal", "id", "android");
		assertEquals(5000, ((ProgressBar) a.getWindow().getDecorView().findViewById(id)).getProgress());
	}
}
