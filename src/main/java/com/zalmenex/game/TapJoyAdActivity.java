/*
 * Connects to the Tapjoy SDK, shows offer-wall, banner and full-screen ads, and turns earned Tap
 * Points into a reward through SouthPark.getFreeGoldSucc. onCreate starts the connection, and the
 * other methods reach the SDK through getTapjoyConnectInstance, so onCreate runs first. Points are
 * collected in checkPlayerTapJoyPoints when an offer wall answers or any Tapjoy view closes. The
 * displayAdHidden flag links showAd, hideAd and onResume so a hidden banner stays off across pause
 * and resume.
 */
package com.zalmenex.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;
import com.zalmenex.game.cn.SouthPark;

import java.util.Hashtable;

public class TapJoyAdActivity implements MyAdInterface
{
	private static final String tapJoyAppid = "YOUR_TAPJOY_APP_ID";
	private static final String tapjoyAppSecretKey = "YOUR_TAPJOY_SECRET_KEY";	
	/**
	 * Balance read before the last spend request; the spend callback subtracts the remaining
	 * balance from it to get the reward.
	 */
	int totalPoint = 0;
	/**
	 * Set by hideAd and cleared by the banner branch of showAd; onResume reads it to decide
	 * whether auto refresh comes back on.
	 */
	boolean displayAdHidden = false;
	public TapJoyAdActivity(){}
	public void onCreate(final Bundle saveInstance,final Activity instance,final LinearLayout adLinearLayout)
	{		
		Hashtable<String, String> connectFlags = new Hashtable<String, String>();		
		// The application context is passed rather than the Activity, and the notifier routes the
		// outcome to onConnectSuccess or onConnectFail.
		TapjoyConnect.requestTapjoyConnect(instance.getApplicationContext(), tapJoyAppid, tapjoyAppSecretKey, connectFlags, new TapjoyConnectNotifier() {
			public void connectSuccess() {
				onConnectSuccess();
			}
			
			public void connectFail() {
				onConnectFail();
			}
		});
	}
	
	public void actionComplement(String actionId){
		System.out.println("Tapjoy action complements "+ actionId);
		TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionId);
	}
	
	public void onConnectSuccess() {
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier() {
			public void earnedTapPoints(int pointTotal) {
				TapjoyLog.i(TAG, "You've just earned " + pointTotal + " Tap Points!");
			}
		});
        // viewDidClose is the hook that collects points after any Tapjoy view, such as the offer
        // wall, is closed.
        TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier() {
            public void viewWillOpen(int viewType) {
                TapjoyLog.i(TAG, "viewWillOpen: "+getViewName(viewType));
            }
            public void viewWillClose(int viewType) {
                TapjoyLog.i(TAG, "viewWillClose: "+getViewName(viewType));
            }
            public void viewDidOpen(int viewType) {
                TapjoyLog.i(TAG, "viewDidOpen: "+getViewName(viewType));
            }
            public void viewDidClose(int viewType) {
                TapjoyLog.i(TAG, "viewDidClose: "+getViewName(viewType));
                checkPlayerTapJoyPoints();
            }
        }); 
	}
	
	/**
	 * Reads the balance and, if it is positive, spends all of it; the reward is the amount
	 * actually removed. Example: a balance of 50 is stored, 50 is spent, 0 is reported left, so 50
	 * gold is granted. A failed read or spend does nothing.
	 */
	public void checkPlayerTapJoyPoints()
	{
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(
				new TapjoyNotifier() 
				{					
					@Override
						public void getUpdatePointsFailed(String error) 
					{
					}					
					@Override
						public void getUpdatePoints(String currencyName,int pointTotal) 
					{
						Log.i(TAG, "currencyName: "+currencyName);
						Log.i(TAG, "pointTotal: "+pointTotal);
						if(pointTotal > 0)
						{
							totalPoint = pointTotal;
							TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, new TapjoySpendPointsNotifier() {
								 public void getSpendPointsResponseFailed(String error) {
							     }
								@Override
								public void getSpendPointsResponse(String currencyName, int pointTotal) 
								{
									// Here pointTotal is the balance after spending and shadows
									// the outer one, so the difference is what was spent.
									int rewardPoint = totalPoint - pointTotal;
									if(rewardPoint > 0)
									{
										SouthPark.getFreeGoldSucc(rewardPoint);
									}
								}
							});
						}
					}
				}
			);		
	}
	
	public void onConnectFail() {
		Log.v(TAG, "Tapjoy connect call failed.");
	}	
	
	/**
	 * Fits the ad to a width by zooming its WebView content and resizing the layout params with
	 * the same aspect ratio. Example: a 320x50 ad fit to 480 gets ratio 1.5, initial scale 150 and
	 * size 480x75. A matching width returns the view untouched.
	 */
	private static View scaleDisplayAd(View view, int desired_width) 
    {
            final int orig_width = view.getLayoutParams().width;
            final int orig_height = view.getLayoutParams().height;
            ViewGroup.LayoutParams layout;           
            if (orig_width != desired_width) 
            {                   
                  Double ratio = new Double(desired_width)/new Double(orig_width);
                  int scaleInPercent = new Double(ratio*100).intValue();
                  ((WebView) view).getSettings().setSupportZoom(true);
                  view.setPadding(0, 0, 0, 0);                   
                  view.setVerticalScrollBarEnabled(false);
                  view.setHorizontalScrollBarEnabled(false);
                  ((WebView) view).setInitialScale(scaleInPercent);
                  layout = new ViewGroup.LayoutParams(desired_width,desired_width * orig_height /orig_width);
                  view.setLayoutParams(layout);                   
            }           
            return view;
   }
	
	 /**
	  * Turns a Tapjoy view type into a log label; type 2 and any unlisted value get the default
	  * text with the number.
	  */
	 public String getViewName(int viewType) {
	        String viewName;
	        switch(viewType) {
	            case 0:
	                viewName = "offer wall ad";
	                break;
	            case 1:
	                viewName = "fullscreen ad";
	                break;
	            case 3:
	                viewName = "video ad";
	                break;
	            case 4:
	                viewName = "daily reward ad";
	                break;
	            default:
	                viewName = "undefined type: " + viewType;
	        }
	        return viewName;
	    }
	
	@Override
	public void onPlayerLoginSucc(Activity instance,String playerID)
	{
		TapjoyConnect.getTapjoyConnectInstance().setUserID(playerID);	
	}
	@Override
	public void onDestroy(Activity instance)
	{		
	}
	@Override
	public void showAd(int type,final Activity instance,final LinearLayout adLinearLayout)
	{
		// Type 0 opens the offer wall, and a successful answer triggers a balance check so earned
		// points become gold.
		if(type == 0)
		{
			TapjoyConnect.getTapjoyConnectInstance().showOffers(new TapjoyOffersNotifier() {
				   public void getOffersResponse() {
				      TapjoyLog.i(TAG, "showOffers succeeded");
				      checkPlayerTapJoyPoints();
					} 
					public void getOffersResponseFailed(String error) {
						TapjoyLog.i(TAG, "showOffers error: "+ error);
					}
			});
		}
		else if( type == 1)
		{
			// Clearing the hidden flag and enabling refresh let onResume restore refresh after a
			// pause.
			displayAdHidden = false;
			TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
			TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(instance, new TapjoyDisplayAdNotifier() {
				 public void getDisplayAdResponseFailed(String error) {
				        TapjoyLog.i(TAG, "getDisplayAd error: "+ error);
				 }
				 public void getDisplayAdResponse(View view) {					       
				        TapjoyLog.i(TAG, "getDisplayAdResponse");
				        // The container's measured width sets the banner width, so the container
				        // must already be laid out.
				        int desired_width = adLinearLayout.getMeasuredWidth();
			            View tapView = scaleDisplayAd(view, desired_width);
				        // Old views are removed so a refreshed ad replaces the previous one
				        // instead of stacking.
				        adLinearLayout.removeAllViews();
				        adLinearLayout.addView(tapView);
				        // Top padding of container height minus ad height pushes the ad to the
				        // bottom; a 100 pixel container with a 75 pixel ad gets 25 pixels.
				        adLinearLayout.setPadding(0, adLinearLayout.getMeasuredHeight()-tapView.getLayoutParams().height, 0, 0);
				 }
			});
		}
		else if(type == 2)
		{
			// Type 2 loads a full-screen ad and shows it once loaded; any other type does nothing.
			TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd (new TapjoyFullScreenAdNotifier() {
			       public void getFullScreenAdResponseFailed(int error) {
			           TapjoyLog.i(TAG, "getFullScreenAdResponseFailed"+error);
			       }
			       public void getFullScreenAdResponse() {
			           //Show the ad
			           TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
			       }
			});
		}
	}
	@Override
	public void hideAd(int type,Activity instance,final LinearLayout adLinearLayout)
	{
		// Hides the banner whatever the type: the flag keeps onResume from re-enabling refresh,
		// and views are removed on the UI thread as Android requires.
		displayAdHidden = true;
		TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
		instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adLinearLayout.removeAllViews();
			}
		});
	}
	@Override
	public void onPause(Activity instance) {
		// Paired with onResume, so display ads do not refresh while paused, nor after it once hidden.
		TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
		TapjoyConnect.getTapjoyConnectInstance().appPause();
	}
	@Override
	public void onResume(Activity instance) {
		TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(!displayAdHidden);
		TapjoyConnect.getTapjoyConnectInstance().appResume();
	}
	/**
	 * Start and stop need no Tapjoy calls; only pause and resume are forwarded.
	 */
	@Override
	public void onStop(Activity instance) {
	}
	@Override
	public void onStart(Activity instance) {		
	}
}
