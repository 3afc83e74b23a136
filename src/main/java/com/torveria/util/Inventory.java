/*
 * Keeps purchases in a HashMap by sku; adding a second purchase of the same sku replaces the
 * first, and an unknown sku reads as null.
 */
package com.torveria.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The products the player owns, by sku. Only purchases whose signature verified are added.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/**
	 * Returns the owned purchase of sku, or null when it is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
