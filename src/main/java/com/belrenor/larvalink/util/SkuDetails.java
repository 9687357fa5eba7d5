package com.belrenor.larvalink.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's listing in the store, parsed from the JSON of a getSkuDetails answer.
 */
public class SkuDetails {
	String mSku;
	String mPrice;

	/**
	 * Invalid JSON throws JSONException; a missing field reads as "". The price stays the store's
	 * string as given.
	 */
	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
