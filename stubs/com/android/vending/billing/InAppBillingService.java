// Stand-in for the Play Store's in-app billing service (API 3); the store and its purchase screen
// are not here. Its catalogue is empty until addProduct(sku, price). It answers unpaid (the user
// cancels) unless setPaid(true); a paid buy intent carries the answer the purchase screen hands
// back, and the store owns that purchase until it is consumed. The store's signing key is not
// here: a purchase's signature is the Base64 SHA-1 digest of its data.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class InAppBillingService extends Service {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_UNAVAILABLE = 4;
	static final int RESULT_ITEM_ALREADY_OWNED = 7;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	final Map<String, String> catalogue = new LinkedHashMap<String, String>();
	// owned purchases by token: sku, purchase data, signature
	final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	boolean paid = false;
	int orders = 0;

	public void addProduct(String sku, String price) {
		catalogue.put(sku, price);
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	static Bundle response(int code) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}

	static String json(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(map).toString();
	}

	static String sign(String data) {
		try {
			return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(data.getBytes()), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// Only API 3 with type inapp gets RESULT_OK in this stub; the Play Store also answers
			// OK for later API versions, and for subs where subscriptions are supported.
			return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		}

		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (catalogue.containsKey(sku)) {
					// This stub's details hold only productId, type and price; the Play Store's
					// also carry fields such as title, description and price_amount_micros.
					details.add(json("productId", sku, "type", type, "price", catalogue.get(sku)));
				}
			}
			Bundle b = response(RESULT_OK);
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			if (!catalogue.containsKey(sku)) {
				return response(RESULT_ITEM_UNAVAILABLE);
			}
			for (String[] purchase : owned.values()) {
				if (purchase[0].equals(sku)) {
					return response(RESULT_ITEM_ALREADY_OWNED);
				}
			}
			if (!paid) {
				return response(RESULT_USER_CANCELED);
			}
			String token = UUID.randomUUID().toString();
			String data = json("orderId", "order." + (++orders), "packageName", packageName, "productId", sku,
					"purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
					"developerPayload", developerPayload, "purchaseToken", token);
			String signature = sign(data);
			owned.put(token, new String[] { sku, data, signature });
			Intent answer = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
			answer.putExtra("RESPONSE_CODE", RESULT_OK);
			answer.putExtra("INAPP_PURCHASE_DATA", data);
			answer.putExtra("INAPP_DATA_SIGNATURE", signature);
			Bundle b = response(RESULT_OK);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, orders, answer, 0));
			return b;
		}

		// All arguments are ignored: every owned purchase comes back in one page, never with an
		// INAPP_CONTINUATION_TOKEN, whereas the Play Store pages long lists.
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for (String[] purchase : owned.values()) {
				skus.add(purchase[0]);
				data.add(purchase[1]);
				signatures.add(purchase[2]);
			}
			Bundle b = response(RESULT_OK);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return b;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
		}
	};
}
