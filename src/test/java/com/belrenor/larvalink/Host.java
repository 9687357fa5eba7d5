package com.belrenor.larvalink;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The host's part, as a device plays it: the phone, its contacts, the launch and the Unity log. */
public class Host {
	/**
	 * Static and read by the Contacts provider; phone() clears it, so each test starts from its
	 * own contacts.
	 */
	static final List<String[]> contacts = new ArrayList<String[]>();

	/** The device's contacts: a name and a phone number a row. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }

		/**
		 * Projection, selection and order are ignored: every row comes back with name and number
		 * columns.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER });
			for (String[] row : contacts) cursor.addRow(row);
			return cursor;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A phone with this SIM country and line number, whose contacts are name, number, name, number... */
	static void phone(String simCountry, String line1Number, String... namesAndNumbers) {
		TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso(simCountry);
		shadowOf(tm).setLine1Number(line1Number);
		contacts.clear();
		// Pairs, so the count must be even.
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			contacts.add(new String[] { namesAndNumbers[i], namesAndNumbers[i + 1] });
		}
		// Registered under the contacts authority so the app's contact queries reach this
		// provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** Launches the app from the manifest's launcher entry. */
	static BelrenorPlugin launch() throws ClassNotFoundException {
		// The launcher class must extend BelrenorPlugin, or asSubclass throws. setup() takes the
		// activity through create, start and resume.
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Class<? extends BelrenorPlugin> main = Class.forName(launch.getComponent().getClassName()).asSubclass(BelrenorPlugin.class);
		return Robolectric.buildActivity(main, launch).setup().get();
	}

	/** What reached the Unity scene, a line a message. */
	static List<String> unity() {
		List<String> lines = new ArrayList<String>();
		// Messages to Unity are read back from the log under tag "Unity", in order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) lines.add(item.msg);
		return lines;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
