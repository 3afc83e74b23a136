/*
 * Stand-in for the Tapjoy SDK's TapjoyConnect (an ad service that no registry here serves): it
 * connects at once and answers each request through the notifier given. The points balance starts
 * at 0 and only awardTapPoints, a test's or the start's own call, raises it. The display ad is a
 * plain placeholder. What the game asked of it is kept for a run to read.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TapjoyConnect {
	public static final int VIEW_OFFER_WALL = 0, VIEW_FULL_SCREEN_AD = 1;
	private static final String CURRENCY = "Tap Points";
	private static TapjoyConnect instance;
	public String userId;
	public boolean displayAdAutoRefresh, paused, fullScreenAdShown;
	public final List<String> completedActions = new ArrayList<String>();
	public TapjoyEarnedPointsNotifier earnedPointsNotifier;
	public TapjoyViewNotifier viewNotifier;
	private int points;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, String> flags, TapjoyConnectNotifier notifier) {
		instance = new TapjoyConnect();
		// Any app ID and key connect at once on the caller's thread here, with none of the network
		// request the Tapjoy SDK makes.
		notifier.connectSuccess();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/** A test's or the start's own call: the player earns amount points. */
	public void awardTapPoints(int amount) {
		points += amount;
		if (earnedPointsNotifier != null) {
			earnedPointsNotifier.earnedTapPoints(amount);
		}
	}

	public int getTapPointsBalance() {
		return points;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > points) {
			notifier.getSpendPointsResponseFailed("Balance too low");
		} else {
			points -= amount;
			notifier.getSpendPointsResponse(CURRENCY, points);
		}
	}

	public void actionComplete(String actionId) {
		completedActions.add(actionId);
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		viewNotifier = notifier;
	}

	public void setUserID(String id) {
		userId = id;
	}

	public void enableDisplayAdAutoRefresh(boolean enable) {
		displayAdAutoRefresh = enable;
	}

	public void appPause() {
		paused = true;
	}

	public void appResume() {
		paused = false;
	}

	public void showOffers(TapjoyOffersNotifier notifier) {
		openView(VIEW_OFFER_WALL);
		notifier.getOffersResponse();
	}

	/** Answers with a 320 by 50 placeholder ad. */
	public void getDisplayAd(Activity activity, TapjoyDisplayAdNotifier notifier) {
		WebView ad = new WebView(activity);
		ad.setBackgroundColor(Color.rgb(255, 200, 0));
		ad.setLayoutParams(new ViewGroup.LayoutParams(320, 50));
		notifier.getDisplayAdResponse(ad);
	}

	public void getFullScreenAd(TapjoyFullScreenAdNotifier notifier) {
		notifier.getFullScreenAdResponse();
	}

	public void showFullScreenAd() {
		fullScreenAdShown = true;
		openView(VIEW_FULL_SCREEN_AD);
	}

	/** The player closes an open Tapjoy view. */
	public void closeView(int viewType) {
		if (viewNotifier != null) {
			viewNotifier.viewWillClose(viewType);
			viewNotifier.viewDidClose(viewType);
		}
	}

	private void openView(int viewType) {
		if (viewNotifier != null) {
			viewNotifier.viewWillOpen(viewType);
			viewNotifier.viewDidOpen(viewType);
		}
	}
}
