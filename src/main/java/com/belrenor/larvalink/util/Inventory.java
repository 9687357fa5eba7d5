package com.belrenor.larvalink.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query of the store found: the listed items and the purchases the user owns, by SKU.
 */
public class Inventory {
	/**
	 * Both maps are keyed by productId; a second entry for a SKU replaces the first. The getters
	 * return null for an unknown SKU.
	 */
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
