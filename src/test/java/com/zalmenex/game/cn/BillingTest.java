/*
 * Runs the game's billing through IabHelper against the store that bindStore binds, using the
 * thirdpartOpt codes these tests show: 0 sets up with a key, 1 queries a semicolon-ended sku list,
 * 2 reads the prices, 3 buys one sku. Because no purchase ever verifies against KEY, the paths
 * past the signature check are reached by calling the game's listeners directly, while the last
 * two tests show unsigned purchases refused and a missing service handled.
 */
package com.zalmenex.game.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayStoreBillingService;
import com.torveria.util.IabResult;
import com.torveria.util.Inventory;
import com.torveria.util.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BillingTest extends LaunchedGame {
	/** Not the app's real key: the stand-in cannot sign, so no purchase of it ever verifies. */
	static final String KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA";
	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void setupLoadsPricesAndUnpaidPurchaseEndsInAlert() throws Exception {
		bindStore();
		jni("thirdpartOpt", 0, KEY);
		jni("thirdpartOpt", 1, "gold1;gold2;");
		// Prices arrive asynchronously, so the test waits until code 2 returns something other
		// than an empty string.
		waitFor(() -> !"".equals(jni("thirdpartOpt", 2, "")));
		// Each entry is sku, colon, price and semicolon, in the order requested.
		assertEquals("gold1:$0.99;gold2:$1.99;", jni("thirdpartOpt", 2, ""));

		jni("thirdpartOpt", 3, "gold1");
		idle();
		// The purchase screen is expected under the game's RC_REQUEST.
		assertEquals(SouthPark.RC_REQUEST, shadowOf(game).getLastIntentSenderRequest().requestCode);
		// A cancel reaches IabHelper as -1005; the game answers with an error alert and makes no
		// native call.
		shadowOf(game).callOnActivityResult(SouthPark.RC_REQUEST, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertTrue(alert().startsWith("Error: Error purchasing"));
		assertTrue(NativeGame.calls.isEmpty());
	}

	@Test
	public void verifiedPurchaseIsConsumedAndPaidToNativeAndFailedConsumeReportsTwo() throws Exception {
		bindStore();
		jni("thirdpartOpt", 0, KEY);
		String json = store.own("gold1");
		Purchase purchase = new Purchase(json, "c2lnbmVk");
		idle();
		// Behind the signature check: the purchase flow has verified this purchase.
		game.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		// The first verified purchase is consumed and reported to native code with 1.
		waitFor(() -> NativeGame.calls.size() == 1);
		assertEquals("nativeCallBuyGold(1, gold1, " + json + ", c2lnbmVk)", NativeGame.calls.get(0));
		// Handing the same purchase over again is expected to fail its consume, which is reported
		// with 2 and an error alert.
		game.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		waitFor(() -> NativeGame.calls.size() == 2);
		assertEquals("nativeCallBuyGold(2, gold1, " + json + ", c2lnbmVk)", NativeGame.calls.get(1));
		assertTrue(alert().startsWith("Error: Error while consuming"));
	}

	@Test
	public void setupConsumesFirstOwnedProductOfVerifiedInventory() throws Exception {
		bindStore();
		jni("thirdpartOpt", 0, KEY);
		jni("thirdpartOpt", 1, "gold1;gold2;");
		Inventory inventory = new Inventory();
		inventory.addPurchase(new Purchase(store.own("gold2"), "c2lnbmVk"));
		idle();
		// Behind the signature check: the inventory query has verified these purchases.
		game.mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, "ok"), inventory);
		waitFor(() -> NativeGame.calls.size() == 1);
		// gold2 is the only owned sku, so it is the one consumed and reported.
		assertTrue(NativeGame.calls.get(0).startsWith("nativeCallBuyGold(1, gold2, "));
	}

	@Test
	public void purchasesWhoseSignatureDoesNotVerifyAreRefused() throws Exception {
		bindStore();
		String owned = store.own("gold1");
		jni("thirdpartOpt", 0, KEY);
		jni("thirdpartOpt", 1, "gold1;gold2;");
		waitFor(() -> !"".equals(jni("thirdpartOpt", 2, "")));
		// The extra wait gives any consume started from the inventory time to reach native code
		// before the empty check.
		Thread.sleep(200);
		idle();
		assertTrue("owned but unsigned is not consumed", NativeGame.calls.isEmpty());
		// The store still lists the purchase, so it was never consumed.
		Bundle stillOwned = store.getPurchases(3, game.getPackageName(), "inapp", null);
		assertEquals(owned, stillOwned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0));

		jni("thirdpartOpt", 3, "gold1");
		idle();
		// An OK answer carrying the same unsigned data fails verification, which the game shows as
		// an alert.
		shadowOf(game).callOnActivityResult(SouthPark.RC_REQUEST, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", owned).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
		assertTrue(alert().contains("Signature verification failed"));
		assertTrue(NativeGame.calls.isEmpty());
	}

	@Test
	public void withoutBillingServiceSetupAlertsAndBuyingDoesNothing() {
		// The bind fails, so startSetup reports billing unavailable at once and no service is ever
		// set.
		shadowOf(game.getApplication()).declareActionUnbindable(PlayStoreBillingService.BIND_ACTION);
		jni("thirdpartOpt", 0, KEY);
		assertTrue(alert().startsWith("Error: Problem setting up in-app billing"));
		jni("thirdpartOpt", 1, "gold1;");
		jni("thirdpartOpt", 3, "gold1");
		idle();
		// No purchase screen starts, and the prices stay empty.
		assertNull(shadowOf(game).getLastIntentSenderRequest());
		assertEquals("", jni("thirdpartOpt", 2, ""));
	}
}
