/*
 * Tests GCM push through the plugin. GCM_Regist and GCM_Unregist start service intents aimed at
 * the com.google.android.gsf package. server plays the push server by broadcasting a c2dm intent,
 * which the manifest's receiver turns into a GCMIntentService start that the test then runs by
 * hand. Registration ids reach Unity as OnRegistPush lines, and a RECEIVE message posts a
 * notification. Before each test, device installs the gsf package and launches the plugin.
 */
package com.belrenor.larvalink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Application app = (Application) Host.context();
	BelrenorPlugin plugin;

	@Before
	public void device() throws Exception {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
		plugin = Host.launch();
	}

	/** What reached Google's services framework. */
	Intent sent(String action) {
		// getNextStartedService removes the intent it returns, so each sent call consumes one
		// queued service start.
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent." + action, i.getAction());
		assertEquals("com.google.android.gsf", i.getPackage());
		return i;
	}

	/** The server answers through the manifest's receiver; the platform runs the service. */
	void server(String action, String... extras) {
		Intent answer = new Intent("com.google.android.c2dm.intent." + action).addCategory(app.getPackageName());
		// Extras come as key and value pairs; an odd count throws on extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) answer.putExtra(extras[i], extras[i + 1]);
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		app.sendBroadcast(answer);
		// Idling the main looper delivers the broadcast. The receiver then starts a service, which
		// must be GCMIntentService.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		GCMIntentService s = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
		// Robolectric only records started services, so the service is built from that intent and
		// given startCommand. IntentService hands the intent to a worker looper kept in the
		// private mServiceLooper field, and idling that looper runs onHandleIntent.
		shadowOf((Looper) ReflectionHelpers.getField(s, "mServiceLooper")).idle();
	}

	@Test
	public void registersAndNotifiesMessage() {
		plugin.GCM_Regist();
		assertEquals(BelrenorPlugin.GCM_SENDER_ID, sent("REGISTER").getStringExtra("sender"));
		server("REGISTRATION", "registration_id", "reg-1");
		assertEquals(Arrays.asList("Main.OnRegistPush(reg-1)"), Host.unity());
		// GCM_GetSenderID returns the registration id stored from the REGISTRATION answer, not the
		// sender id.
		assertEquals("reg-1", plugin.GCM_GetSenderID());

		server("RECEIVE", "title", "Larva", "message", "Hi");
		// The message is posted as notification id 0.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("Larva", shadowOf(n).getContentTitle());
		assertEquals("Hi", shadowOf(n).getContentText());
		assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), n.icon);
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		// The notification shows the app_icon drawable and cancels itself when tapped, and its
		// content intent opens BelrenorPlugin.
		assertEquals(BelrenorPlugin.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void storedIdAndError() {
		plugin.GCM_Regist();
		sent("REGISTER");
		// An error answer only logs onError; nothing reaches Unity.
		server("REGISTRATION", "error", "ACCOUNT_MISSING");
		server("REGISTRATION", "registration_id", "reg-2");
		plugin.GCM_Regist();
		// With reg-2 stored, GCM_Regist starts no service, yet it sends a second
		// OnRegistPush(reg-2), as the final list shows.
		assertNull(shadowOf(app).getNextStartedService());
		plugin.GCM_Unregist();
		sent("UNREGISTER");
		// The unregistered answer clears the stored id and logs the old one, so the next
		// GCM_Regist sends REGISTER again and adds no Unity line.
		server("REGISTRATION", "unregistered", app.getPackageName());
		plugin.GCM_Regist();
		sent("REGISTER");

		assertEquals(Arrays.asList("Main.OnRegistPush(reg-2)", "Main.OnRegistPush(reg-2)"), Host.unity());
		List<ShadowLog.LogItem> service = ShadowLog.getLogsForTag("GCMIntentService Log");
		assertEquals("onError : ACCOUNT_MISSING", service.get(0).msg);
		assertEquals("onUnregistered : reg-2", service.get(1).msg);
	}
}
