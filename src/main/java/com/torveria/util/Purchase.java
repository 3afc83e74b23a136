/*
 * Parses the purchase JSON once, keeping the raw text and the signature beside the sku and token
 * read from it.
 */
package com.torveria.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the billing service reports it. The JSON is kept exactly as given, since
 * its signature covers those bytes.
 */
public class Purchase {
	String mOriginalJson;
	String mSku;
	String mToken;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		// Text that is not JSON throws here, before any field is set; optString gives an empty
		// string, not null, when productId or purchaseToken is absent.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
