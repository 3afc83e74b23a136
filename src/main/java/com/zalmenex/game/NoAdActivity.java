/*
 * Implements every call as an empty method, so a host can hold this provider in place of a real
 * one and make all lifecycle, login and ad calls without anything being loaded, shown or hidden.
 */
package com.zalmenex.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

public class NoAdActivity implements MyAdInterface {

	@Override
	public void onCreate(Bundle saveInstance, Activity instance, LinearLayout adLinearLayout) { }
	@Override
	public void onPlayerLoginSucc(Activity instance, String playerID) { }
	@Override
	public void onDestroy(Activity instance) { }
	@Override
	public void onPause(Activity instance) { }
	@Override
	public void onResume(Activity instance) { }
	@Override
	public void onStop(Activity instance) { }
	@Override
	public void onStart(Activity instance) { }
	@Override
	public void showAd(int type,Activity instance,LinearLayout adLinearLayout) { }
	@Override
	public void hideAd(int type,Activity instance,LinearLayout adLinearLayout) { }
}
