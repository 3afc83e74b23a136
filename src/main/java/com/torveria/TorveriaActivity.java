/*
 * Base activity for a cocos2d-x game that serves device, web-view, notification, exit and ad
 * requests for the TorveriaJniHelper bridge by implementing its listener interface. onCreate runs
 * in a fixed order: it stores the activity in static fields, creates a TorveriaHandler, registers
 * itself with TorveriaJniHelper.init and then starts loading the game. Work that touches views,
 * such as web pages and ads, is packed into Message objects and sent to the handler. Calls into
 * native code are posted with runOnGLThread. Several methods only log a reminder and return an
 * empty or zero value until a subclass overrides them.
 */
package com.torveria;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.UserManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class 		TorveriaActivity
	extends					Cocos2dxActivity
	implements				TorveriaJniHelper.TorveriaHelperListener
{
	private static final String TAG = "cocos2d-x debug info" ; 
	/**
	 * Set in onCreate and read by startLoadGame, so it is null until the first activity is created
	 * and then points at the most recently created one.
	 */
	protected static TorveriaActivity instance = null ;
	private TorveriaHandler torveriaHander ;
	/**
	 * Static reference to the activity, set in onCreate at the same time as instance.
	 */
	private static Context ctx = null ;
	/**
	 * Package-private switch read by logDebug; it defaults to false, so logDebug writes nothing
	 * until something sets it.
	 */
	static boolean enableDebugLog = false ;
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		instance = this;
		ctx = this ;
		torveriaHander = new TorveriaHandler(this);
        // The listener is registered before startLoadGame, so TorveriaJniHelper's forwarding
        // methods find it non-null once loading begins.
        TorveriaJniHelper.init(this, this);
        startLoadGame();
    } 
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	
	
	@Override
	protected void onStop(){
		super.onStop() ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data) ;

	}
	
	
	@Override
	protected void onDestroy(){
		Log.v(TAG, "onDestroy-----------------  ") ;
		super.onDestroy();
	}
	
	public void finish(){
		Log.v(TAG, "finish-----------------  ") ;
		super.finish();
	}

	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onRestart(){
		super.onRestart(); 
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
	}

	/**
	 * Static entry point that calls init() on instance, so onCreate must have set instance first.
	 */
	public static void startLoadGame() {
		System.out.println("start to load game");
		TorveriaActivity.instance.init();
	}
	
	/**
	 * Public override that delegates to Cocos2dxActivity and lets this class satisfy
	 * TorveriaHelperListener.runOnGLThread.
	 */
	public void runOnGLThread(Runnable r){
		super.runOnGLThread(r);
	}
	
	/**
	 * Queues a type 0 OpenWebUrlMessage, which makes TorveriaHandler place the web view at margin
	 * (px, py) with the given size and load url; sendMessage hands the view work to the handler's
	 * thread instead of doing it here.
	 */
	public void  openWebUrl(String url, int width, int height, int px, int py, int subType) {	 
        Message msg = new Message() ;
        msg.what = TorveriaHandler.HANDLER_SHOW_WEB_URL ;
        msg.obj = new TorveriaHandler.OpenWebUrlMessage(url, width, height, px, py, 0, subType) ;
        torveriaHander.sendMessage(msg) ;
	}
	
	/**
	 * Type 1 makes the handler show the existing web view and load url without touching its size
	 * or position, so the zeros passed here are never applied.
	 */
	public void updateWebUrl(String url, int subType) {
		Message msg = new Message() ;
        msg.what = TorveriaHandler.HANDLER_SHOW_WEB_URL ;
        msg.obj = new TorveriaHandler.OpenWebUrlMessage(url, 0, 0, 0, 0, 1, subType) ;
        torveriaHander.sendMessage(msg) ;
	}
	
	/**
	 * Type 2 makes the handler only hide the web view; the empty url is never loaded.
	 */
	public void closeWeb(int subType) {
		Message msg = new Message() ;
        msg.what = TorveriaHandler.HANDLER_SHOW_WEB_URL ;
        msg.obj = new TorveriaHandler.OpenWebUrlMessage("", 0, 0, 0, 0, 2, subType) ;
        torveriaHander.sendMessage(msg) ;
	}
	

	/**
	 * Default implementation that logs a reminder and returns an empty string; getFaceBookInfo and
	 * isFaceBookLogin below follow the same pattern, returning an empty string and 0.
	 */
	public String getDeviceToken() {
		Log.v(TAG, "you need to override this method getDeviceToken") ;
		return "" ;
	}
	
	public String getFaceBookInfo(final int type) {
		Log.v(TAG, "you need to override this method getFaceBookInfo") ;
		return "" ;
	}
	
	public int isFaceBookLogin() {
		Log.v(TAG, "you need to override this method isFaceBookLogin") ;
		return 0 ;
	}
	 
	/**
	 * Returns the empty string when the WiFi service or its connection info is unavailable, and
	 * otherwise whatever WifiInfo reports.
	 */
	public String getMacAddress() {
        String result = "";  
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
               WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
               if (null != wifiInfo) {
                   result = wifiInfo.getMacAddress();
               }
        System.out.println("mac:"+result);    
        return result;  
    }
	
	/**
	 * Returns 1 only when an active network exists and its type is WiFi; it returns 0 for no
	 * network and for any other type, such as mobile data.
	 */
	public int isWifi(){
	    ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE) ;  
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo() ;
	    if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
	        return 1;
	    } else {
	        return 0;
	    }  
	}
	 
	
	/**
	 * startActivity only submits the request to open url, so the viewer appears while
	 * System.exit(0) ends this game's process right afterwards.
	 */
	public void openDownLoadClientWebUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW) ;
		intent.setData(Uri.parse(url)) ;
		this.startActivity(intent) ;
		System.exit(0);
	}  
	
	/**
	 * On API 18 and later the user-restriction check runs first and can return before anything
	 * opens. A url containing the Outlook domain opens an email chooser with the whole url string
	 * as the only recipient. Any other url goes to ACTION_VIEW.
	 */
	public void openExtWebUrl(String url) {
		if (getSDKVersionNumber() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Do nothing while account changes are restricted for this user
			UserManager um = (UserManager) getSystemService(Context.USER_SERVICE);
			Bundle bundle = um.getUserRestrictions();
			// "no_modify_accounts" is the key behind UserManager.DISALLOW_MODIFY_ACCOUNTS, and a
			// missing key counts as false.
			if (bundle.getBoolean("no_modify_accounts", false)) {
				return;
			}
		}
		if (url.contains("@outlook.com")) {
			String[] receiver = { url };
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("message/rfc822");
			email.putExtra(Intent.EXTRA_EMAIL, receiver);
			startActivity(Intent.createChooser(email, "Email"));
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW) ;
		intent.setData(Uri.parse(url)) ;
		this.startActivity(intent) ;
	}

	/**
	 * Returns Build.VERSION.SDK_INT, which openExtWebUrl compares with JELLY_BEAN_MR2 (18).
	 */
	public static int getSDKVersionNumber() {  
		  int sdkVersion;  
		  try {  
		      sdkVersion = Build.VERSION.SDK_INT;  
		  } catch (NumberFormatException e) {  
		   sdkVersion = 0;  
		  }  
		  return sdkVersion;  
		}
	
	/**
	 * Brings the home screen to the front and then kills this process by its own pid, so nothing
	 * after the killProcess call runs.
	 */
	public void exitCurGame() {
		Intent i= new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
        startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Requests a service in this package by the action "<package name>.restart" and then kills
	 * this process. startService only queues that request, so bringing the game back depends on
	 * whichever service in the package handles that action.
	 */
	public void restartCurGame() {
		Intent pp = new Intent() ;
		Log.v(TAG, "restartCurGame   " + getPackageName() + ".restart") ;
		pp.setAction(getPackageName() + ".restart") ;
		pp.setPackage(getPackageName()) ;
		startService(pp) ;
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Schedules (opt == 0) or cancels (any other opt) a local notification.
	 *
	 * @param delay  seconds from now until the notification fires
	 */
	public void pushLocalNotify( final String message, int opt, int messageId, int delay ) {
		Log.v(TAG, "pushLocalNotify " ) ;
		// messageId is the PendingIntent request code. Scheduling again with the same id replaces
		// the earlier alarm, and FLAG_UPDATE_CURRENT replaces its message extra. For example, a
		// delay of 3600 sets an RTC_WAKEUP alarm one hour from now by wall-clock time.
		if (opt == 0) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, delay);
			Intent intent = new Intent() ;
			intent.setAction(getPackageName() + ".notify") ;
			intent.putExtra("message", message) ;
			PendingIntent sender = PendingIntent.getBroadcast(this,messageId,  intent,
					PendingIntent.FLAG_UPDATE_CURRENT);			
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}else{
			// Cancelling rebuilds an intent with the same action and request code. Extras play no
			// part in PendingIntent matching, so the missing message still finds the scheduled
			// alarm, while a different messageId cancels nothing.
			AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE) ;  
			Intent intent = new Intent() ;
			intent.setAction(getPackageName() + ".notify") ;
			PendingIntent pendIntent = PendingIntent.getBroadcast(this, messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT) ;
			alarmMgr.cancel(pendIntent);
		}
	}
	
	/**
	 * Packs the purchase fields into a BuyInfo91Message under HANDLER_BUY_91 and sends it to the
	 * handler; checkPaySuccess below does the same with the serial alone.
	 */
	public void buy91(String serial, String productId, String productName, String description, int price, int amount) {
		Message msg = new Message() ;
        msg.what = TorveriaHandler.HANDLER_BUY_91 ;
        msg.obj = new TorveriaHandler.BuyInfo91Message(serial,  productId,  productName,  description, price,  amount) ;
        torveriaHander.sendMessage(msg) ;
	}
	
	public void checkPaySuccess(String serial) {
		Message msg = new Message() ;
        msg.what = TorveriaHandler.HANDLER_CHECK_PAY_91 ;
        msg.obj = new TorveriaHandler.CheckPay91Message(serial) ;
        torveriaHander.sendMessage(msg) ;
	}
	
	/**
	 * Builds one string of [KEY:value] pairs from Build fields followed by the IMEI, such as
	 * [MODEL:...][BOARD:...]; a null IMEI is appended as the text null.
	 */
	protected String getDeviceInfo() {
		StringBuffer sb = new StringBuffer() ;
		sb.append("[MODEL:").append(Build.MODEL).append("]") ;
		sb.append("[BOARD:").append(Build.BOARD).append("]") ;
		sb.append("[BOOTLOADER:").append(Build.BOOTLOADER).append("]") ;
		sb.append("[BRAND:").append(Build.BRAND).append("]") ;
		sb.append("[CPU_ABI:").append(Build.CPU_ABI).append("]") ;
		sb.append("[CPU_ABI2:").append(Build.CPU_ABI2).append("]") ;
		sb.append("[DEVICE:").append(Build.DEVICE).append("]") ;
		sb.append("[DISPLAY:").append(Build.DISPLAY).append("]") ;
		sb.append("[FINGERPRINT:").append(Build.FINGERPRINT).append("]") ;
		sb.append("[HARDWARE:").append(Build.HARDWARE).append("]") ;
		sb.append("[HOST:").append(Build.HOST).append("]") ;
		sb.append("[ID:").append(Build.ID).append("]") ;
		sb.append("[MANUFACTURER:").append(Build.MANUFACTURER).append("]") ;
		sb.append("[PRODUCT:").append(Build.PRODUCT).append("]") ;
		sb.append("[SERIAL:").append(Build.SERIAL).append("]") ;
		sb.append("[USER:").append(Build.USER).append("]") ;
		sb.append("[IMEI:").append(getImei()).append("]") ;
		return sb.toString() ;
	}
	protected static void logDebug( String tag , String msg ) {
		if( enableDebugLog ) {
			Log.d( tag , msg ) ;
		}
		
	}
	
	/**
	 * Reads the device id from TelephonyManager and returns it as is, so the result may be null.
	 */
	protected String getImei() {
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(this.TELEPHONY_SERVICE);  
	    String szImei = TelephonyMgr.getDeviceId(); 
	    return szImei ;
	}
	
	/**
	 * In the handler, optType 0 leads to showAdInfo and any other value to hideAdInfo, both run on
	 * the handler's thread.
	 */
	public void showAdOptInfo(int platform, int type, int optType) {
		Message msg = new Message() ;
        msg.what = TorveriaHandler.HANDLER_AD_OPT ;
        msg.obj = new TorveriaHandler.AdOptMessage(platform, type, optType) ;
        torveriaHander.sendMessage(msg) ;
	}
	
	/**
	 * Default implementation that only logs; a subclass overrides it to display the ad, and
	 * hideAdInfo below is its counterpart.
	 */
	public void showAdInfo(int platform, int type) {
		Log.v(TAG, "you need to override this method showAdInfo") ;
	}
	
	public void hideAdInfo(int platform, int type) {
		Log.v(TAG, "you need to override this method hideAdInfo") ;
	}
	
	/**
	 * Passes the event name to native code on the GL thread rather than on the caller's thread.
	 */
	public void notifyEvent( final String eventName ) {
		this.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				TorveriaJniHelper.naviteNotifyEvent(eventName);
			}
		});
	}
	
	/**
	 * Default implementations that only log a reminder: torveriaLogEvent, onPlayerLoginSucc and
	 * thirdpartOpt, which returns an empty string.
	 */
	public void torveriaLogEvent(String event, String param) {
		Log.v(TAG, "you need to override this method torveriaLogEvent") ;
	}
	
	public void onPlayerLoginSucc(String uuid) {
		Log.v(TAG, "you need to override this method onPlayerLoginSucc") ;
	}
	
	public String thirdpartOpt(int type, String data) {
		Log.v(TAG, "you need to override this method thirdpartOpt") ;
		return "" ;
	}
	
}
