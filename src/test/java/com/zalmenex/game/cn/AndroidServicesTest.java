/*
 * Drives the launched game through its native-facing calls, via jni and the static
 * TorveriaJniHelper methods, and checks the Android side effects that Robolectric records: views
 * in the content frame, started activities and services, killed processes, scheduled alarms,
 * posted notifications and network state. One test installs ExitTrap so that a System.exit call
 * can be observed instead of ending the JVM.
 */
package com.zalmenex.game.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.torveria.TorveriaJniHelper;
import com.torveria.TorveriaRestartService;
import com.zalmenex.game.ExitTrap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

public class AndroidServicesTest extends LaunchedGame {
	@Test
	public void webViewOpensMovesReloadsHidesAndSendsSafariLinksOut() {
		// The arguments follow the margins and size assertion below: url, width 300, height 200,
		// left 40, top 30, then 0.
		jni("showWebUrl", "http://game.example/news", 300, 200, 40, 30, 0);
		idle();
		// The web layout is expected as the third child (index 2) of the content frame.
		LinearLayout webLayout = (LinearLayout) ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(2);
		WebView web = (WebView) webLayout.getChildAt(0);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) web.getLayoutParams();
		assertEquals("40,30,300,200", params.leftMargin + "," + params.topMargin + "," + params.width + "," + params.height);
		assertEquals("http://game.example/news", shadowOf(web).getLastLoadedUrl());
		jni("closeWeb", 0);
		idle();
		// closeWeb hides the view instead of removing it, so updateWebUrl can show it again and
		// load a new address.
		assertEquals(View.INVISIBLE, web.getVisibility());
		jni("updateWebUrl", "http://game.example/rank", 0);
		idle();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://game.example/rank", shadowOf(web).getLastLoadedUrl());

		// An ordinary link loads inside the web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://game.example/page");
		assertEquals("http://game.example/page", shadowOf(web).getLastLoadedUrl());
		// A link with this query parameter opens outside the app through ACTION_VIEW, and the web
		// view keeps the page it had.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/?openInSafari=true");
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://shop.example/?openInSafari=true", opened.getAction() + " " + opened.getData());
		assertEquals("http://game.example/page", shadowOf(web).getLastLoadedUrl());

		// After recreate, showing a URL again must add a web layout to the new activity's content,
		// giving it three children.
		game = controller.recreate().get();
		jni("showWebUrl", "http://game.example/news", 300, 200, 40, 30, 0);
		idle();
		assertEquals("a new activity gets its own web view", 3, ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void externalLinksMailOutlookAddressesViewOthersAndDownloadExits() {
		// An email address opens a chooser around a send intent of type message/rfc822 addressed
		// to it, while an http address opens a plain view intent.
		TorveriaJniHelper.openExtWebUrl("support@outlook.com");
		Intent chooser = shadowOf(game).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND + " message/rfc822 support@outlook.com", email.getAction() + " " + email.getType() + " " + email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		TorveriaJniHelper.openExtWebUrl("http://game.example/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());

		// ExitTrap turns the exit that ends openDownLoadClientWeb into a SecurityException whose
		// message is checked; finally removes it so no other code runs under it.
		System.setSecurityManager(new ExitTrap());
		String exited = null;
		try {
			TorveriaJniHelper.openDownLoadClientWeb("http://game.example/client.apk");
		} catch (SecurityException e) {
			exited = e.getMessage();
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals("exit 0", exited);
		// The download URL was still opened before the exit.
		assertEquals("http://game.example/client.apk", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitGoesHomeAndKillsAndRestartServiceLaunchesGameAgain() {
		// Expected to start the home screen with CLEAR_TOP and kill this process, which
		// ShadowProcess records instead of carrying out.
		jni("exitCurGame");
		Intent home = shadowOf(game).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME) && (home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Cleared so that the next wasKilled check shows restartCurGame kills the process too.
		ShadowProcess.clearKilledProcesses();

		jni("restartCurGame");
		Intent restart = shadowOf(game).getNextStartedService();
		assertEquals(game.getPackageName() + ".restart", restart.getAction());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// The service is run by hand with the intent restartCurGame started; it must launch
		// SouthPark in a new task and stop itself.
		TorveriaRestartService service = Robolectric.buildService(TorveriaRestartService.class, restart).create().startCommand(0, 1).get();
		Intent relaunch = shadowOf(service).getNextStartedActivity();
		assertEquals(SouthPark.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(shadowOf(service).isStoppedBySelf() && (relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void localNotifyIsScheduledShownWhenDueAndCancelled() throws Exception {
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		// Message, 0 to schedule, id 7, delay 60 seconds: the alarm is expected at now + 60000 ms,
		// allowing 5000 ms of slack, with 7 as the PendingIntent's request code.
		jni("pushLocalNotify", "Come back!", 0, 7, 60);
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);
		assertEquals(7, shadowOf(alarm.operation).getRequestCode());
		// Firing the alarm by hand delivers the broadcast to the receiver, which posts the message
		// as the notification text.
		alarm.operation.send();
		idle();
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Come back!", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
		// 1 with the same id 7 cancels, leaving no alarm scheduled.
		jni("pushLocalNotify", "", 1, 7, 0);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void deviceQueriesReportWifiAndMacAddress() {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// isWifi is 1 only when the active network is Wi-Fi; a mobile network or no network at all
		// gives 0.
		assertEquals(1, jni("isWifi"));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
		assertEquals(0, jni("isWifi"));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, jni("isWifi"));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:1a:2b:3c:4d:5e");
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The MAC address is reported as the Wi-Fi connection info gives it.
		assertEquals("02:1a:2b:3c:4d:5e", jni("getMacAddress"));
	}
}
