/*
 * Stand-in for the Tapjoy SDK (an ad service that no registry here serves): the notifier that
 * TapjoyConnect answers through.
 */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
