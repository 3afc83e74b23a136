/*
 * Stand-in for the Tapjoy SDK (an ad service that no registry here serves): the notifier that
 * TapjoyConnect answers through.
 */
package com.tapjoy;

public interface TapjoyViewNotifier {
	void viewWillOpen(int viewType);
	void viewWillClose(int viewType);
	void viewDidOpen(int viewType);
	void viewDidClose(int viewType);
}
