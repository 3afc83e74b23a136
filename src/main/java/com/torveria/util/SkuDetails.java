/*
 * Reads productId and price from one listing's JSON; a missing field becomes an empty string, and
 * text that is not JSON throws from the constructor.
 */
package com.torveria.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing from the billing service's DETAILS_LIST.
 */
public class SkuDetails {
	String mSku;
	String mPrice;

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
