/*
 * Static bridge between native game code and the Java activity. Native methods carry results into
 * the game, and the static methods forward requests to the single TorveriaHelperListener stored by
 * init. recordOrderSerial, buySuccess91 and removeOrderSerial wrap their native calls in
 * runOnGLThread, so native code is entered on the GL thread. The other static methods pass their
 * arguments straight through and return the listener's result unchanged. Most of them are private,
 * and JNI can call them despite that.
 */
package com.torveria;

import android.content.Context;

public class TorveriaJniHelper {

	/**
	 * Each native method is implemented in a native library, and calling one before that library
	 * is loaded throws UnsatisfiedLinkError.
	 */
	public static final native void nativeCallBuyGold(int payResult, String itemId, String cardType, String cardNo) ;
	public static final native void  nativeGetFreeGoldSucc(int goldNum, String adUrl) ;
	public static final native void  nativeReEnterGame() ;
	public static final native void nativeBuySuccess91() ;
	public static final native void nativeRecordOrderSerial( final String serial ) ;
	public static final native void nativeRemoveOrderSerial( final String serial ) ;
	public static final native void naviteNotifyEvent( final String eventName ) ;
	/**
	 * Null until init runs from TorveriaActivity.onCreate. Every method here throws a
	 * NullPointerException before that.
	 */
	public static TorveriaHelperListener sTorveriaHelperListener = null ;
	
	/**
	 * The native call runs later on the GL thread, not on the caller's thread; serial is final so
	 * the Runnable can capture it.
	 */
	public static void recordOrderSerial( final String serial ) {
		sTorveriaHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				TorveriaJniHelper.nativeRecordOrderSerial(serial);
			}
		});
	}
	
	/**
	 * Same pattern as recordOrderSerial, with no argument.
	 */
	public static void buySuccess91() {
		sTorveriaHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				TorveriaJniHelper.nativeBuySuccess91();
			}
		});
	}
	
	/**
	 * Counterpart of recordOrderSerial, posted to the GL thread the same way.
	 */
	public static void removeOrderSerial( final String serial ) {
		sTorveriaHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				TorveriaJniHelper.nativeRemoveOrderSerial(serial);
			}
		});
	}
	
	/**
	 * TorveriaActivity implements every method here. showAdOptInfo, then showAdInfo or hideAdInfo,
	 * make a round trip through TorveriaHandler so the ad calls reach the subclass on the
	 * handler's thread.
	 */
	public interface TorveriaHelperListener {
		public void buy91(String serial, String productId, String productName, String description, int price, int amount) ;
		public void checkPaySuccess(String serial) ;
		public void openDownLoadClientWebUrl(String url) ;
		public void openWebUrl(String url, int width, int height, int px, int py, int subType) ;
		public void openExtWebUrl(String url) ;
		public void updateWebUrl(String url, int subType) ;
		public void closeWeb(int subType) ;
		public int isWifi() ;
		public void exitCurGame() ;
		public String getMacAddress() ;
		public String getDeviceToken() ;
		public String getFaceBookInfo(final int type) ;
		public int isFaceBookLogin() ;
		public void torveriaLogEvent(String event, String param) ;
		public void onPlayerLoginSucc(String uuid) ;
		public String thirdpartOpt(int type, String data) ;
		public void restartCurGame()  ;
		public void pushLocalNotify( final String message, int opt, int messageId, int delay ) ;
		public void showAdOptInfo(int platform, int type, int optType) ;
		public void showAdInfo(int platform, int type) ;
		public void hideAdInfo(int platform, int type) ;
		public void runOnGLThread(Runnable r) ;
	}
	
	
	/**
	 * Only stores the listener and does not keep the context. A later call replaces the earlier
	 * listener, so the most recently registered activity receives the calls.
	 */
	public static void init(Context context, TorveriaHelperListener torveriaHelpListener ) {
		sTorveriaHelperListener = torveriaHelpListener ;
	}
	
	
	/**
	 * Private forwarders like this one pass their arguments to the listener and return its result
	 * unchanged, so any null, empty or zero value comes from the listener.
	 */
	private static void torveriaLogEvent(String  eventName, String para) {
		sTorveriaHelperListener.torveriaLogEvent(eventName, para);
	}  
	
	private static void onPlayerLoginSucc( String uuid ) {
		sTorveriaHelperListener.onPlayerLoginSucc( uuid ) ;
	}
	
	private static void showAdInfo(int platform, int type) {
		// Passes optType 0 to show, while hideAdInfo passes 1. TorveriaHandler treats 0 as show
		// and anything else as hide.
		sTorveriaHelperListener.showAdOptInfo(platform, type, 0);
	} 
	
	private static void hideAdInfo(int platform, int type) {
		sTorveriaHelperListener.showAdOptInfo(platform, type, 1);
	} 
	
	/**
	 * opt 0 schedules the notification and any other value cancels it, as decided in
	 * TorveriaActivity.pushLocalNotify.
	 */
	private static void pushLocalNotify( final String message, int opt, int messageId, int delay ) {
		sTorveriaHelperListener.pushLocalNotify(message, opt, messageId, delay);
	} 
	
	private static String thirdpartOpt( int type, String data ) {
		return sTorveriaHelperListener.thirdpartOpt(type, data);
	} 
	
	/**
	 * Reaches openWebUrl, which builds a type 0 message; updateWebUrl and closeWeb below lead to
	 * types 1 and 2.
	 */
	private static void showWebUrl(String url, int width, int height, int px, int py, int subType) {
		sTorveriaHelperListener.openWebUrl(url, width, height, px, py, subType) ;
	} 
	
	private static void updateWebUrl(String url, int subType) {
		sTorveriaHelperListener.updateWebUrl(url, subType);
	}
	
	private static void closeWeb(int subType) {
		sTorveriaHelperListener.closeWeb(subType);
	}
	
	private static String getMacAddress() {
        return sTorveriaHelperListener.getMacAddress();
    }
	
	private static String getDeviceToken() {
        return sTorveriaHelperListener.getDeviceToken();
    }
	
	private static String getFaceBookInfo (final int type) {
		return sTorveriaHelperListener.getFaceBookInfo(type);
    }
	
	private static int isFaceBookLogin() {
        return sTorveriaHelperListener.isFaceBookLogin();
    }
	
	/**
	 * Public, unlike most forwarders; the activity exits the process right after it starts the
	 * viewer.
	 */
	public static void openDownLoadClientWeb (String url ) {
		sTorveriaHelperListener.openDownLoadClientWebUrl(url);
	}
	
	
	/**
	 * Public so that HelloWebViewClient in TorveriaHandler can reach the listener's
	 * external-browser path.
	 */
	public static void openExtWebUrl( String url ) {
		sTorveriaHelperListener.openExtWebUrl(url) ;
	}
	
	/**
	 * Returns 1 for a WiFi connection and 0 otherwise, as computed by the listener.
	 */
	private static int isWifi() {
        return sTorveriaHelperListener.isWifi();
    } 
	
	private static void exitCurGame() {
		sTorveriaHelperListener.exitCurGame();
	}
	
	private static void restartCurGame() {
		sTorveriaHelperListener.restartCurGame();
	}
	
	/**
	 * Forwards the purchase fields to the listener, which queues a HANDLER_BUY_91 message;
	 * checkPaySuccess below queues HANDLER_CHECK_PAY_91.
	 */
	private static void buy91( String serial, String productId, String productName, String description, int price, int amount ) {
		sTorveriaHelperListener.buy91(serial, productId, productName, description, price, amount) ;
	}
	
	private static void checkPaySuccess( String serial ) {
		sTorveriaHelperListener.checkPaySuccess(serial);
	}
	
	
}
