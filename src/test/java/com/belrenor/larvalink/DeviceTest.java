/*
 * Robolectric tests of the plugin's device calls: toasts, vibration, view intents, app and OS
 * facts, the country code, package checks, the signing hash key and logging. The country tests set
 * the locale through qualifiers, the network country on the TelephonyManager shadow and the SIM
 * country through Host.phone, to show which source wins.
 */
package com.belrenor.larvalink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	@Test
	@Config(qualifiers = "ko-rKR")
	public void deviceJobs() throws Exception {
		Host.phone("us", "");
		shadowOf((TelephonyManager) Host.context().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("JP");
		BelrenorPlugin plugin = Host.launch();

		plugin.popupMsg("short");
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		plugin.popupLongTimeMsg("long");
		assertEquals("long", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		plugin.vibrate(300);
		assertEquals(300, shadowOf((Vibrator) plugin.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		plugin.gotoYoutube("https://youtu.be/x");
		assertView(shadowOf(plugin).getNextStartedActivity(), "https://youtu.be/x");
		plugin.gotoWeb("https://example.com/", 0);
		assertView(shadowOf(plugin).getNextStartedActivity(), "https://example.com/");
		assertFalse(plugin.isFinishing());
		// Mode 1 also finishes the activity after opening the page; mode 0 does not.
		plugin.gotoWeb("https://example.com/", 1);
		assertTrue(plugin.isFinishing());

		assertEquals("1.0.0", plugin.GetAppBundleVersion());
		assertEquals(35, plugin.GetOSVersion());
		// The locale's region wins over the network's JP and the SIM's us, giving "kr" in
		// lowercase.
		assertEquals("kr", plugin.GetCountryCode());
		assertTrue(plugin.CheckInstalledPackage(plugin.getPackageName()));

		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.signed";
		// The signature's hex gives bytes 10, 11, 12. GetHashKey must return the Base64 of their
		// SHA-1 digest, with Base64.DEFAULT's line break.
		info.signatures = new Signature[] { new Signature("0a0b0c") };
		shadowOf(plugin.getPackageManager()).installPackage(info);
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(new byte[] { 10, 11, 12 });
		assertEquals(Base64.encodeToString(sha1, Base64.DEFAULT), plugin.GetHashKey("com.example.signed"));

		plugin.Log("game", "hello");
		assertEquals("hello", ShadowLog.getLogsForTag("game").get(0).msg);
	}

	@Test
	@Config(qualifiers = "ko")
	public void countryFallsBackFromTheLocaleToTheNetworkAndTheSim() throws Exception {
		Host.phone("us", "");
		TelephonyManager tm = (TelephonyManager) Host.context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkCountryIso("JP");
		BelrenorPlugin plugin = Host.launch();
		// The locale "ko" has no region, so the network's JP is used in lowercase. With the
		// network country empty, the SIM's "us" is the answer.
		assertEquals("jp", plugin.GetCountryCode());
		shadowOf(tm).setNetworkCountryIso("");
		assertEquals("us", plugin.GetCountryCode());
	}

	@Test
	public void aPackageThatIsNotInstalled() throws Exception {
		Host.phone("kr", "");
		BelrenorPlugin plugin = Host.launch();
		// An unknown package gives false and an empty hash key rather than an exception.
		assertFalse(plugin.CheckInstalledPackage("com.example.missing"));
		assertEquals("", plugin.GetHashKey("com.example.missing"));
	}

	/**
	 * The intent must carry exactly FLAG_ACTIVITY_NEW_TASK and no other flag.
	 */
	static void assertView(Intent intent, String url) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
	}
}
