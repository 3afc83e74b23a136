/*
 * Shadows TorveriaJniHelper's native methods so a JVM test runs without the native library: each
 * call is written as text into one shared static list, which LaunchedGame clears before every
 * launch.
 */
package com.zalmenex.game.cn;

import com.torveria.TorveriaJniHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the native game's side of TorveriaJniHelper: records each native call it receives, and
 * prints it when echo is on.
 */
@Implements(TorveriaJniHelper.class)
public class NativeGame {
	/**
	 * Calls are kept in arrival order as a name with its arguments in parentheses; 50 gold with an
	 * empty ad URL is recorded as nativeGetFreeGoldSucc(50, ).
	 */
	static final List<String> calls = new ArrayList<String>();
	static boolean echo = false;

	static void record(String call) {
		calls.add(call);
		if (echo) {
			System.out.println("native <- " + call);
		}
	}

	@Implementation
	protected static void nativeCallBuyGold(int payResult, String itemId, String purchaseData, String signature) {
		record("nativeCallBuyGold(" + payResult + ", " + itemId + ", " + purchaseData + ", " + signature + ")");
	}

	@Implementation
	protected static void nativeGetFreeGoldSucc(int goldNum, String adUrl) {
		record("nativeGetFreeGoldSucc(" + goldNum + ", " + adUrl + ")");
	}
}
