/*
 * Robolectric tests of the AdMob plugin calls, checked through the view tree and the lines logged
 * under the Unity tag. Ad loads and callbacks post to the main looper, so idle() runs them at
 * chosen points. The expected Unity lines fix their order.
 */
package com.belrenor.larvalink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Runs every task queued on the main looper, such as load and show callbacks.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> admob(String... calls) {
		List<String> lines = new ArrayList<String>();
		for (String call : calls) lines.add("GoogleAdmobManager." + call);
		return lines;
	}

	/** A banner shown, hidden, then destroyed from Unity's script thread so that it shows no more; then an interstitial. */
	@Test
	public void bannerAndInterstitial() throws Exception {
		BelrenorPlugin plugin = Host.launch();
		plugin.Admob_CreateBanner();
		ViewGroup content = plugin.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().width);
		AdView banner = (AdView) layout.getChildAt(0);
		// The banner starts hidden inside a full-screen layout until it is shown.
		assertEquals(View.GONE, banner.getVisibility());
		idle();
		plugin.Admob_ShowBanner(true, true);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertNotNull(banner.getAnimation());
		plugin.Admob_ShowBanner(false, false);
		assertEquals(View.GONE, banner.getVisibility());
		idle();
		// DestroyBanner runs on a separate thread, and get() waits for it. The idle after it runs
		// anything then queued for the main thread.
		Executors.newSingleThreadExecutor().submit(GoogleAdmobManager.Instance()::DestroyBanner).get();
		idle();
		// Showing after destruction must log no further OnShowBanner line.
		plugin.Admob_ShowBanner(true, false);

		plugin.Admob_CreateInterstitialAd();
		idle();
		plugin.Admob_ShowInterstitialAd();
		idle();
		// The interstitial loads, opens and closes, then loads again, which gives the last line.
		assertEquals(admob("OnLoadBanner(1)", "OnShowBanner(1)", "OnShowBanner(0)", "OnLoadInterstitialAd(1)",
				"OnOpenedAd(1)", "OnClosedAd(1)", "OnLoadInterstitialAd(1)"), Host.unity());
	}

	@Test
	public void showBeforeLoadDoesNothing() throws Exception {
		BelrenorPlugin plugin = Host.launch();
		GoogleAdmobManager.Instance().DestroyBanner();
		plugin.Admob_ShowBanner(true, false);
		plugin.Admob_CreateInterstitialAd();
		plugin.Admob_CreateInHouseAd();
		// Shows asked for before idle, while nothing has loaded, log nothing. Only the second
		// in-house show, after loading, opens it.
		plugin.Admob_ShowInterstitialAd();
		plugin.Admob_ShowInHouseAd();
		idle();
		plugin.Admob_ShowInHouseAd();
		idle();
		assertEquals(admob("OnLoadInterstitialAd(1)", "OnLoadInHouseAd(1)",
				"OnOpenedInHouseAd(1)", "OnClosedInHouseAd(1)", "OnLoadInHouseAd(1)"), Host.unity());
	}
}
