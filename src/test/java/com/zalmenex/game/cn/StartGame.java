/*
 * Runs the game as a scripted session that prints instead of asserting. It binds the billing stub,
 * starts the player server, replays each call through run, and then reports from
 * SouthPark.instance and the current Tapjoy connection, because a call may have replaced both. run
 * searches the targets in order, each class and then its superclasses, for a declared method with
 * the given name and argument count. It then converts the words, invokes the method and lets the
 * main looper run before printing the result.
 */
package com.zalmenex.game.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tapjoy.TapjoyConnect;
import com.torveria.TorveriaJniHelper;

import gameserver.RandomPlayerServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: SouthPark launched from the manifest with the stand-ins in place, then the calls of
 * -Dcalls ("name arg arg|name ...") as the native game makes them, each to the first of
 * TorveriaJniHelper, SouthPark, its ad platform, Tapjoy and the Play Store stand-in that has it.
 * Prints the native calls as they arrive, then the screen, what the game started, the alarms as
 * they go off, the notifications and what the stand-ins hold. An example, not a test.
 */
public class StartGame extends LaunchedGame {
	@Test
	public void start() throws Exception {
		NativeGame.echo = true;
		bindStore();
		RandomPlayerServer server = new RandomPlayerServer();
		server.start();
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		// The JNI helper is given as a class, so its static methods are called with no receiver;
		// when two targets share a method name and arity, the earlier one wins.
		Object[] targets = {TorveriaJniHelper.class, game, SouthPark.adInstance, tapjoy, store};
		// Calls split on | and words on single spaces, so two spaces in a row make an empty
		// argument; blank calls are skipped, and with no property set nothing runs.
		for (String call : System.getProperty("calls", "").split("\\|")) {
			if (!call.trim().isEmpty()) {
				run(targets, call.trim().split(" "));
			}
		}
		// A recreate call leaves a new activity and a new Tapjoy connection; report on those.
		game = SouthPark.instance;
		tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		System.out.println("== screen");
		print(game.getWindow().getDecorView(), "");
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			System.out.println("alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null;) {
			System.out.println("started activity: " + i + " " + i.getExtras());
		}
		for (Intent i; (i = shadowOf(game).getNextStartedService()) != null;) {
			System.out.println("started service: " + i);
		}
		// Each scheduled alarm is fired by sending its PendingIntent, and the idle after it lets
		// what it started run before the notifications are read.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			System.out.println("alarm goes off: " + shadowOf(alarm.operation).getSavedIntent());
			alarm.operation.send();
		}
		idle();
		for (Notification n : shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
		}
		System.out.println("account: " + game.userProperties + "; tapjoy: user " + tapjoy.userId + ", points " + tapjoy.getTapPointsBalance()
				+ ", display ad auto-refresh " + tapjoy.displayAdAutoRefresh + ", full-screen ad shown " + tapjoy.fullScreenAdShown + ", actions " + tapjoy.completedActions);
		System.out.println("play games: scores " + game.getApiClient().scores + ", unlocked " + game.getApiClient().unlockedAchievements
				+ ", steps " + game.getApiClient().achievementSteps);
		server.stop();
	}

	static void run(Object[] targets, String[] words) throws Exception {
		for (Object target : targets) {
			// getDeclaredMethods includes private methods but not inherited ones, hence the walk
			// up the superclasses; setAccessible below opens the private ones.
			for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
				for (final Method m : c.getDeclaredMethods()) {
					// The first method that matches by name and parameter count is taken, without
					// looking at types, so overloads with the same count are chosen in reflection
					// order.
					if (m.getName().equals(words[0]) && m.getParameterCount() == words.length - 1) {
						final Object self = target instanceof Class ? null : target;
						final Object[] args = new Object[words.length - 1];
						for (int i = 0; i < args.length; i++) {
							// int parameters are parsed with Integer.valueOf, which throws on a
							// non-number; any other parameter receives the word as a String, or
							// null for the word null.
							args[i] = m.getParameterTypes()[i] == int.class ? Integer.valueOf(words[i + 1])
									: words[i + 1].equals("null") ? null : words[i + 1];
						}
						m.setAccessible(true);
						final Object[] result = new Object[1];
						// executeHttpGet blocks on the network, so as its javadoc asks it runs off the main thread.
						Thread caller = new Thread(() -> {
							try {
								result[0] = m.invoke(self, args);
							} catch (InvocationTargetException e) {
								// An exception from the called method becomes the printed result
								// instead of ending the session.
								result[0] = e.getCause();
							} catch (IllegalAccessException e) {
								result[0] = e;
							}
						});
						if (words[0].equals("executeHttpGet")) {
							caller.start();
							caller.join();
						} else {
							// run() executes the lambda on the current thread; only executeHttpGet
							// gets a thread of its own.
							caller.run();
						}
						// About 300 ms of both looper and real time, so posted work and other
						// threads' callbacks can land before the result line is printed.
						for (int i = 0; i < 30; i++) {
							shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
							Thread.sleep(10);
						}
						System.out.println(String.join(" ", words) + " -> " + result[0]);
						return;
					}
				}
			}
		}
		System.out.println("no such call: " + words[0]);
	}

	static void print(View view, String indent) {
		// Robolectric does not measure a WebView, so its size is the one its layout asks for.
		String url = view instanceof WebView ? " asks " + view.getLayoutParams().width + "x" + view.getLayoutParams().height
				+ " url=" + shadowOf((WebView) view).getLastLoadedUrl() : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " hidden") + url);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
