// Stand-in for the GCM client library's GCMBroadcastReceiver (no registry serves the library): it
// hands the push server's intents to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		// Starts the service without the wake lock the library's receiver takes.
		context.startService(intent);
	}
}
