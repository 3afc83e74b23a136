/*
 * Stand-in for the Tapjoy SDK (an ad service that no registry here serves): the notifier that
 * TapjoyConnect answers through.
 */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);
	void getSpendPointsResponseFailed(String error);
}
