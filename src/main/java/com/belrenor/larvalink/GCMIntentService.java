/*
 * Handles push events from the GCM client library. Each incoming message is shown both as a system
 * notification that opens BelrenorPlugin and as a centered toast with the app icon. A new
 * registration id is stored on BelrenorPlugin and handed to Unity. The Handler built in the
 * constructor moves the toast work onto the thread that created the service.
 */
package com.belrenor.larvalink;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

public class GCMIntentService extends GCMBaseIntentService
{
	private final String LOG_TAG = "GCMIntentService Log";
	
	private Handler postHandler;
  
	/** CONSTRUCTOR **/
	public GCMIntentService() {
		// The base service is given the sender id that the app registers with.
		super(BelrenorPlugin.GCM_SENDER_ID);
		// The Handler binds to the Looper of the constructing thread. onMessage runs on the base
		// IntentService's worker thread, and a Toast needs a Looper thread, so the toast is posted
		// through this Handler.
		postHandler = new Handler();
	}
		
	@Override
    protected void onError(Context context, String errorId) 
	{
    	Log.d(LOG_TAG, "onError : " + errorId);
    }
	
	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		// A missing extra comes back null and appears as the text "null" in the toast.
		final String gcmTitle = intent.getStringExtra("title");
		final String gcmMessage = intent.getStringExtra("message");
    		
		/** NOTIFICATION **/
		Intent notificationIntent = new Intent(context,BelrenorPlugin.class);
			
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
		// Request code 0 and no flags, so every message reuses one matching PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,0, notificationIntent,0);
		
		Resources res = getResources();
		
		Notification noti = new NotificationCompat.Builder(context).setContentTitle(gcmTitle)
				.setContentText(gcmMessage)
				.setSmallIcon(res.getIdentifier("app_icon", "drawable", getPackageName()))
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setTicker("알림")
				.setContentIntent(pendingIntent)
				.build();
			
		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			
		// The fixed id 0 means each new message replaces the previous notification instead of
		// stacking beside it.
		manager.notify(0, noti);
		
		// TOAST : use handler
		
		postHandler.post(new Runnable() { 
	        public void run() {
	        	
	        	Resources res = getResources();
	        	
	    		Toast toast = Toast.makeText(getApplicationContext(), gcmTitle + "\n" + gcmMessage, Toast.LENGTH_SHORT);
	    		
	    		// GET LAYOUT
	    		
	    		LinearLayout linearLayout = (LinearLayout) toast.getView();
	    		// Relies on the default toast view being a LinearLayout whose first child is the
	    		// message TextView. Horizontal orientation lets the icon sit to the left of the
	    		// text.
	    		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
	    		
	    		// CHECK TextVid - Keep that reference!
	    		
	    		TextView textView = (TextView) linearLayout.getChildAt(0);
	    		textView.setPadding(5, 5, 5, 5);
	    		
	    		// CLEAR LAYOUT - Kill the message text field!
	    		
	    		linearLayout.removeAllViews();
	    		
	    		// CREATE NEW - Build new view components!
	    		
	    		ImageView imageView = new ImageView(getApplicationContext());
	    		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    		imageView.setImageResource(res.getIdentifier("app_icon", "drawable", getPackageName()));
	    		imageView.setPadding(5, 5, 5, 5);
	    		
	    		// NEW LAYOUT
	    		
	    		linearLayout.addView(imageView);  
	    		// The saved TextView is added back after the icon, so the toast reads icon, then
	    		// title and message.
	    		linearLayout.addView(textView);
	    		toast.setView(linearLayout);
	    		
	    		// SHOW
	    		
	    		toast.setGravity(Gravity.CENTER,0,0);
	    		
	    		toast.show();
	        	
	        } 
	    });
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		// Stores the registration id in BelrenorPlugin.gcmSenderID, then sends the same id to the
		// Unity object "Main" through OnRegistPush.
		BelrenorPlugin.gcmSenderID = registrationId;
		
		/** UNITY CALL **/
		
		UnityPlayer.UnitySendMessage("Main", "OnRegistPush", registrationId);
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
    	Log.d(LOG_TAG, "onUnregistered : " + registrationId);
	}
}
