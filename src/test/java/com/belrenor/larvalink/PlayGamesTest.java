/*
 * Each test calls BelrenorPlugin's GooglePlayGameService_ methods in the order Unity would. It
 * then reads the callbacks sent to GooglePlayGameServiceManager from Host.unity(). Robolectric's
 * package manager and account manager play the device. Installing the com.google.android.gms
 * package makes Play services present. Adding a com.google account lets login end at once; with no
 * account, login opens the account chooser. GooglePlayGameServiceManager.Instance() is shared by
 * all tests, so its gameHelper is cleared before each one.
 */
package com.belrenor.larvalink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Play Games as the Unity scene drives it: init, sign-in, the leaderboard, logout. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	/**
	 * Prefix of every Unity line these tests expect, naming the receiving Unity object.
	 */
	static final String GPGS = "GooglePlayGameServiceManager.";

	@Before
	public void reset() {
		// Without this, a helper built by an earlier test would survive, and the assertNull after
		// an Init without Play services would fail.
		GooglePlayGameServiceManager.Instance().gameHelper = null;
	}

	/**
	 * A PackageInfo named com.google.android.gms in the shadow package manager is all the tests
	 * use to make Play services look installed.
	 */
	static void playServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(Host.context().getPackageManager()).installPackage(gms);
	}

	static void account() {
		shadowOf(AccountManager.get(Host.context())).addAccount(new Account("ann@gmail.com", "com.google"));
	}

	@Test
	public void signsInAndShowsLeaderboard() throws Exception {
		playServices();
		account();
		BelrenorPlugin plugin = Host.launch();
		plugin.GooglePlayGameService_Init();
		plugin.GooglePlayGameService_Login();
		assertEquals(Arrays.asList(GPGS + "OnLogin(ann@gmail.com)"), Host.unity());
		assertTrue(plugin.GooglePlayGameService_IsLogin());
		plugin.GooglePlayGameService_ShowLeaderboard();
		ShadowActivity.IntentForResult shown = shadowOf(plugin).getNextStartedActivityForResult();
		// The leaderboard screen is started for a result with request code 9010, with the
		// leaderboard id in the LEADERBOARD_ID extra.
		assertEquals(9010, shown.requestCode);
		assertEquals("CgkI8NjVhpADEAIQAw", shown.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
	}

	@Test
	public void noPlayServicesChooserAndLogout() throws Exception {
		BelrenorPlugin plugin = Host.launch();
		plugin.GooglePlayGameService_Init();
		// Without Play services, Init still reports OnInit(1) but builds no helper.
		assertEquals(Arrays.asList(GPGS + "OnInit(1)"), Host.unity());
		assertNull(GooglePlayGameServiceManager.Instance().gameHelper);

		playServices();
		plugin.GooglePlayGameService_Init();
		plugin.GooglePlayGameService_Login();
		ShadowActivity.IntentSenderRequest chooser = shadowOf(plugin).getLastIntentSenderRequest();
		// With Play services but no account, Login starts an IntentSender request, and the started
		// activity has the same component as the platform's account-chooser intent.
		assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, null, null, null, null).getComponent(),
				shadowOf(plugin).getNextStartedActivity().getComponent());
		// Cancelling the chooser adds OnLogin(0) as the second Unity line and leaves the player
		// signed out.
		shadowOf(plugin).callOnActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals(GPGS + "OnLogin(0)", Host.unity().get(1));
		assertFalse(plugin.GooglePlayGameService_IsLogin());

		plugin.GooglePlayGameService_Login();
		account();
		shadowOf(plugin).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent());
		assertEquals(GPGS + "OnLogin(ann@gmail.com)", Host.unity().get(2));
		plugin.GooglePlayGameService_Logout();
		// subList from 3 checks that Logout adds exactly one line after the three earlier ones.
		assertEquals(Arrays.asList(GPGS + "OnLogout(1)"), Host.unity().subList(3, Host.unity().size()));
		assertFalse(plugin.GooglePlayGameService_IsLogin());
	}
}
