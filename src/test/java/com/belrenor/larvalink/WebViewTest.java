/*
 * The tests call BelrenorPlugin's BelrenorWebView methods as Unity would. They read the results
 * from the plugin's _dialog field, Robolectric's web view shadow and the Unity lines in
 * Host.unity(). After each call the tests idle the main looper, and after onResume they idle 200
 * ms before checking that the dialog shows again. The custom-view test starts the activity the
 * plugin launches for a page's fullscreen view and checks what the web view looks like once it
 * closes. The progress test calls WebChromeClientEx without the plugin.
 */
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
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import com.belrenor.larvalink.webview.BelrenorWebView;
import com.belrenor.larvalink.webview.BelrenorWebViewDialog;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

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
		// The URL, then four numbers that the webView test reads back as the window's placement.
		p.BelrenorWebViewSetting("http://example.com/", 10, 20, 30, 40);
		p.BelrenorWebViewCreate();
		idle(0);
		// The dialog the plugin created, read after idling so that the create has run.
		return p._dialog;
	}

	static void idle(long ms) {
		// idleFor advances the main looper's clock and runs the tasks due by then; 0 runs only
		// those already due.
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
		// Width loses 40, which is 10 + 30, and height loses 60, which is 20 + 40. So on a 480 by
		// 800 screen the window is 440 by 740 at x 10, y 20.
		assertEquals(Arrays.asList(10, 20, m.widthPixels - 40, m.heightPixels - 60), Arrays.asList(w.x, w.y, w.width, w.height));
		ShadowWebView web = shadowOf(d._belrenorWebView);
		assertEquals("http://example.com/", web.getLastLoadedUrl());
		assertTrue(d.isShowing());

		p.onPause();
		// Pausing the plugin hides an open dialog, and resuming shows it again.
		assertFalse(d.isShowing());
		p.onResume();
		idle(200);
		assertTrue(d.isShowing());

		back(p, p::BelrenorWebViewGoBack, 1);
		p.BelrenorWebViewClose();
		idle(0);
		// Close destroys the web view and dismisses the dialog; the back path below only hides it.
		assertTrue(web.wasDestroyCalled());
		assertTrue(shadowOf(d).hasBeenDismissed());

		BelrenorWebViewDialog again = open(p);
		// A new dialog, closed by its own back key, makes the second close line, so the count is
		// 2.
		back(p, again::onBackPressed, 2);
	}

	/** A step back with history, else the dialog hides for good and Unity hears its close, which has now come this many times. */
	static void back(BelrenorPlugin p, Runnable back, int closes) {
		ShadowWebView web = shadowOf(p._dialog._belrenorWebView);
		web.pushEntryToHistory("http://example.com/");
		// Two entries allow exactly one goBack; the second back call finds no history left and
		// closes.
		web.pushEntryToHistory("http://example.com/next");
		back.run();
		idle(0);
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(p._dialog.isShowing());
		assertEquals(Collections.nCopies(closes - 1, "Main.BelrenorWebViewClose()"), Host.unity());

		back.run();
		idle(0);
		assertFalse(p._dialog.isShowing());
		assertEquals(Collections.nCopies(closes, "Main.BelrenorWebViewClose()"), Host.unity());
		p.onPause();
		p.onResume();
		idle(200);
		// A dialog hidden by back stays hidden across pause and resume, unlike the one shown
		// before the first close.
		assertFalse(p._dialog.isShowing());
	}

	/** The fullscreen view fills the screen, also once the screen turns, and closes by the back key, then by the page itself. */
	@Test
	public void customView() throws Exception {
		BelrenorPlugin p = Host.launch();
		BelrenorWebView web = open(p)._belrenorWebView;
		WebChromeClient client = shadowOf(web).getWebChromeClient();
		// Pass 0 closes the fullscreen view with the activity's back key, and pass 1 with the
		// page's onHideCustomView.
		for (int exit = 0; exit < 2; exit++) {
			View video = new View(p);
			boolean[] hidden = { false };
			client.onShowCustomView(video, () -> hidden[0] = true);
			Intent i = shadowOf(p).getNextStartedActivity();
			String name = p.getPackageManager().resolveActivity(i, 0).activityInfo.name;
			// The activity class is resolved from the started intent. recreate replaces it, so the
			// following checks hold for the new instance.
			Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), i).setup().recreate().get();
			// The video sits in a container inside the activity's content view, so its grandparent
			// is android.R.id.content.
			assertSame(a.findViewById(android.R.id.content), video.getParent().getParent());
			assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

			if (exit == 0) a.onBackPressed(); else client.onHideCustomView();
			assertTrue(a.isFinishing());
			assertTrue(hidden[0]);
			assertEquals(View.VISIBLE, web.getVisibility());
			// After either exit, the web view and its parent are visible again.
			assertEquals(View.VISIBLE, ((View) web.getParent()).getVisibility());
		}
	}

	/** A page with a title bar that asks for the progress feature. */
	public static class Page extends Activity {
		protected void onCreate(Bundle state) {
			setTheme(android.R.style.Theme);
			// Requested before super.onCreate so the feature is set before any window content
			// exists; the Theme style gives a title bar that holds the progress bar.
			requestWindowFeature(Window.FEATURE_PROGRESS);
			super.onCreate(state);
		}
	}

	@Test
	public void progress() {
		Activity a = Robolectric.buildActivity(Page.class).setup().get();
		UnityPlayer.currentActivity = a;
		// The view passed is null, so the progress can only land on UnityPlayer.currentActivity's
		// window.
		new WebChromeClientEx().onProgressChanged(null, 50);
		int id = Resources.getSystem().getIdentifier("progress_horizontal", "id", "android");
		// The window's progress runs from 0 to 10000, so 50 percent appears as 5000.
		assertEquals(5000, ((ProgressBar) a.getWindow().getDecorView().findViewById(id)).getProgress());
	}
}
