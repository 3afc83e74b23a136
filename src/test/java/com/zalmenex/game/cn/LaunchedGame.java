/*
 * Gives every test a freshly launched SouthPark activity under Robolectric, with NativeGame
 * shadowing TorveriaJniHelper's native methods so calls toward the native side are recorded
 * instead of run. launch resets shared static state and then builds the activity up to resumed and
 * visible. The helpers let a test call the JNI bridge as native code would, bind the billing stub,
 * and drive the main looper.
 */
package com.zalmenex.game.cn;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.torveria.TorveriaJniHelper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Launches SouthPark from the manifest before each test, with NativeGame playing the native side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeGame.class)
public abstract class LaunchedGame {
	ActivityController<SouthPark> controller;
	SouthPark game;
	PlayStoreBillingService store;

	@Before
	public void launch() {
		// Native calls pile up in a static list, so it is cleared before each launch; otherwise a
		// test would also see the previous test's calls.
		NativeGame.calls.clear();
		// SouthPark keeps these in statics across launches in one process.
		SouthPark.adType = 0;
		SouthPark.productList = null;
		SouthPark.identifyGameHelper = "";
		controller = Robolectric.buildActivity(SouthPark.class).setup();
		game = controller.get();
	}

	/** Binds the Play Store billing stand-in, with two products, for the billing intent. */
	void bindStore() throws Exception {
		store = new PlayStoreBillingService(game);
		store.addProduct("gold1", "$0.99", "Gold 1");
		store.addProduct("gold2", "$1.99", "Gold 2");
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(PlayStoreBillingService.BIND_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), store);
	}

	/** Calls TorveriaJniHelper's private static bridge method by name, as the native game does. */
	static Object jni(String name, Object... args) {
		ClassParameter<?>[] params = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			// Only int and String parameters are inferred: an Integer argument selects int and
			// anything else, null included, selects String. A bridge method with other parameter
			// types therefore cannot be reached this way.
			Class<?> type = args[i] instanceof Integer ? int.class : String.class;
			params[i] = new ClassParameter<Object>((Class<Object>) type, args[i]);
		}
		return ReflectionHelpers.callStaticMethod(TorveriaJniHelper.class, name, params);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until condition holds, for work that other threads post to it. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of an idle plus a 10 ms sleep, so about five seconds, before giving up
		// with an AssertionError.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting");
	}
}
