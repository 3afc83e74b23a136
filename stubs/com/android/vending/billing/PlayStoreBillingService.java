/*
 * Stand-in for the Play Store's billing service, which cannot be had here. It answers unpaid: it
 * holds a catalogue and the owned purchases, both filled only by a test's or the start's own call,
 * and a buy never makes a payment. Owned purchases carry no Play signature.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final int RESULT_OK = 0, RESULT_ERROR = 6, RESULT_ITEM_NOT_OWNED = 8;
	private final Context context;
	private final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> ownedByToken = new LinkedHashMap<String, JSONObject>();

	public PlayStoreBillingService(Context context) {
		this.context = context;
	}

	public synchronized void addProduct(String sku, String price, String title) throws JSONException {
		catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price).put("title", title));
	}

	/** Makes sku owned by the player and returns the purchase JSON. */
	public synchronized String own(String sku) throws JSONException {
		String token = UUID.randomUUID().toString();
		JSONObject purchase = new JSONObject().put("orderId", "order." + token).put("packageName", context.getPackageName())
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("purchaseToken", token);
		ownedByToken.put(token, purchase);
		return purchase.toString();
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_ERROR;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(sku)) {
				details.add(catalogue.get(sku).toString());
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/** The purchase screen's intent; this stand-in's screen never takes a payment. */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle answer = new Bundle();
		// Every sku gets OK here, even one missing from the catalogue or already owned, where the
		// Play Store answers with an error code such as item already owned.
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (JSONObject purchase : ownedByToken.values()) {
			skus.add(purchase.optString("productId"));
			data.add(purchase.toString());
			// Each signature is empty in this stub, while the Play Store gives a signature of the
			// purchase data.
			signatures.add("");
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return ownedByToken.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
