/*
 * Declares the lifecycle, login and ad calls that an ad provider receives from a host Activity;
 * showAd and hideAd also get the LinearLayout that banner views go into, with an int type choosing
 * the ad kind.
 */
package com.zalmenex.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

public interface MyAdInterface 
{
	/**
	 * Shared log tag, inherited as a constant by every implementation.
	 */
	final String TAG = "MyAdInterface info";
	void onCreate(final Bundle saveInstance,final Activity instance,final LinearLayout adLinearLayout);
	void onPlayerLoginSucc(final Activity instance,String playerID);
	void onDestroy(final Activity instance);
	void onPause(final Activity instance);
	void onResume(final Activity instance);
	void onStop(final Activity instance);
	void onStart(final Activity instance);
	//type = 1为banner广告　 type=2为全屏广告
	void showAd(final int type,final Activity instance,final LinearLayout adLinearLayout);
	void hideAd(final int type,final Activity instance,final LinearLayout adLinearLayout);
}
