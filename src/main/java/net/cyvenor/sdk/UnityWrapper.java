/*
 * Forwards Unity's static calls to the SDK's Factory, always passing UnityPlayer.currentActivity
 * where an activity is needed. When initialize is asked for a receiver, it builds one whose two
 * callbacks turn the Offer into JSON through WrapperOffer and send it to the Unity object named by
 * handlerName. buildOfferFromJson does the reverse, rebuilding a WrapperOffer from that JSON.
 * handlerName starts empty, so setHandlerName should be called before any callback fires. Each
 * entry point is synchronized on the class, so two of them never run at once.
 */
package net.cyvenor.sdk;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityWrapper {

	/**
	 * Read at each callback rather than captured at initialize, so a later setHandlerName changes
	 * where the next message goes.
	 */
	private static String handlerName = "";
	public static final int getSdkModeProductionValue() { return 0; }
	public static final int getSdkModeTestValue() { return 1; }
	public static final String WRAPPER_VERSION = "3.0.1";
	public static final String LOG_TAG = "CyvenorSDK";
	
	public static void setHandlerName(String name)
	{
		Log.d(LOG_TAG, "call setHandlerName " + name);
		handlerName = name;
	}
	
	/**
	 * Method names called on the handler object through UnitySendMessage; they must match methods
	 * defined on that Unity object.
	 */
	private static final String HANDLER_RECEIVER_RETRIEVE = "ReceiverRetrieve";
	private static final String HANDLER_RECEIVER_FINALIZE_ERROR = "ReceiverFinalizeOnError";
	
	public static synchronized void initialize(String gameId, boolean setReceiver, int sdkMode ) {
		Log.d(LOG_TAG, "call initialize");
		final Activity activity = UnityPlayer.currentActivity;
		
		// Left null when setReceiver is false, and Factory.initialize then receives no receiver,
		// so no offer callbacks reach Unity.
		Receiver receiveReward = null;
		if (setReceiver) {

			receiveReward = new Receiver() {
				@Override
				public boolean retrieve(int unique, Offer offer) {
					// Stays false if serializing the offer throws JSONException; true is returned
					// only after the message has been handed to Unity.
					boolean status = false;
					try {
						Log.d(LOG_TAG, "Receiver retrieve");
						WrapperOffer wrapperOffer = new WrapperOffer(offer);
						UnityPlayer.UnitySendMessage(handlerName, HANDLER_RECEIVER_RETRIEVE, wrapperOffer.toJSONObject().toString());
						status = true;
					}
					catch (JSONException jsone) { }
					return status;
				}
				@Override
				public boolean finalizeOnError(Offer offer) {
					// Same pattern as retrieve, but the message targets the finalize-on-error
					// handler method.
					boolean status = false;
					try {
						Log.d(LOG_TAG, "Receiver finalizeOnError");
						WrapperOffer wrapperOffer = new WrapperOffer(offer);
						UnityPlayer.UnitySendMessage(handlerName, HANDLER_RECEIVER_FINALIZE_ERROR, wrapperOffer.toJSONObject().toString());
						status = true;
					}
					catch (JSONException jsone) { }
					return status;
				}

			};
		}
		
		Factory.initialize(activity, receiveReward, gameId, sdkMode);
	}
	
	public static synchronized void launchOfferWall(String userId, String scenario) {
		Log.d(LOG_TAG, "call launchOfferWall");
		final Activity activity = UnityPlayer.currentActivity;
		
		Factory.launchOfferWall(activity, userId, scenario);
				
	}
	
	public static synchronized void sendAction(String laType) {
		Log.d(LOG_TAG, "call sendAction");
		final Activity activity = UnityPlayer.currentActivity;
		
		Factory.sendAction(activity, laType);
	}

	public static synchronized void runInstallReport() {
		Log.d(LOG_TAG, "call runInstallReport");
		Factory.runInstallReport();
	}
		
	public static final synchronized boolean isInitializationFinished() {
		return Factory.isInitializationFinished();
	}

	/**
	 * Returns null after logging when the text is not valid JSON or any of the eight keys is
	 * missing or of the wrong type, so callers must check for null.
	 */
	public static synchronized WrapperOffer buildOfferFromJson(String offerJson) {
		
		WrapperOffer wrapperOffer = null;
		try {
			wrapperOffer = new WrapperOffer(new JSONObject (offerJson));
		}
		catch (JSONException jsone) {
			Log.e(LOG_TAG, "buildOfferFromJson() failed", jsone);
		}

		return wrapperOffer;
	}
	
	/**
	 * Plain copy of an Offer's eight fields; its JSON form uses the field names as keys.
	 */
	public static class WrapperOffer {
		
		private String appId;
		private String campaignId;
		private String packageName;
		private String scenario;
		private String appName;
		private int rewardForUser;
		private int rewardForMedia;
		private int status;
		
		public WrapperOffer(Offer offer) {
			appId = offer.getAppId();
			campaignId = offer.getCampaignId();
			packageName = offer.getPackageName();
			scenario = offer.getScenario();
			appName = offer.getAppName();
			rewardForUser = offer.getRewardForUser();
			rewardForMedia = offer.getRewardForMedia();
			status = offer.getStatus();
		}
		
		/**
		 * Every key is required: getString and getInt throw JSONException if one is absent, and
		 * getInt also accepts a numeric string such as "10".
		 */
		public WrapperOffer(JSONObject jo) throws JSONException {
			appId = jo.getString("appId");
			campaignId = jo.getString("campaignId");
			packageName = jo.getString("packageName");
			scenario = jo.getString("scenario");
			appName = jo.getString("appName");
			rewardForUser = jo.getInt("rewardForUser");
			rewardForMedia = jo.getInt("rewardForMedia");
			status = jo.getInt("status");
		}
		
		/**
		 * Writes the same keys the JSONObject constructor reads, so the output parses back into an
		 * equal WrapperOffer; a null string field drops its key, and parsing that output then
		 * fails.
		 */
		public JSONObject toJSONObject() throws JSONException {
			JSONObject jo = new JSONObject();
			jo.put("appId", appId);
			jo.put("campaignId", campaignId);
			jo.put("packageName", packageName);
			jo.put("scenario", scenario);
			jo.put("appName", appName);
			jo.put("rewardForUser", rewardForUser);
			jo.put("rewardForMedia", rewardForMedia);
			jo.put("status", status);
			return jo;
		}

		/**
		 * @return アプリのApp ID.
		 */
		public String getAppId() {
			return appId;
		}

		/**
		 * @return 広告毎に発行されるキャンペーンID.
		 */
		public String getCampaignId() {
			return campaignId;
		}

		/**
		 * @return アプリのパッケージ名.
		 */
		public String getPackageName() {
			return packageName;
		}
		
		/**
		 * @return インセンティブ付与の際のコールバックに転送されるシナリオ.
		 */
		public String getScenario() {
			return scenario;
		}
		
		/**
		 * @return アプリ名.
		 */
		public String getAppName() {
			return appName;
		}

		/**
		 * @return ユーザーが当該アプリをダウンロード/起動した場合に支払われるリワードの値.
		 */
		public int getRewardForUser() {
			return rewardForUser;
		}

		/**
		 * @return メディアに支払われるリワードの値.
		 */
		public int getRewardForMedia() {
			return rewardForMedia;
		}

		/**
		 * @return 当該広告のステータス.
		 */
		public int getStatus() {
			return status;
		}
	}
}
