/*
 * Checks the game's Tapjoy side through the bridge and the Tapjoy stub. The display ad is placed
 * at the bottom and can be hidden, and points turn into free gold. The full-screen ad is shown and
 * actions are reported. Login sets the Tapjoy user and shows an ad picked from marker files in
 * external storage.
 */
package com.zalmenex.game.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.tapjoy.TapjoyConnect;
import com.zalmenex.game.TapJoyAdActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class TapjoyTest extends LaunchedGame {
	TapjoyConnect tapjoy() {
		return TapjoyConnect.getTapjoyConnectInstance();
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void displayAdIsScaledToLayoutWidthAtBottomAndHidden() {
		jni("thirdpartOpt", 101, "");
		idle();
		View ad = SouthPark.adLinearLayout.getChildAt(0);
		// At 480dp width the 320 by 50 placeholder scales by 480/320 = 1.5 to 480x75, and the top
		// padding of the full-height layout, its height minus 75, pushes the ad to the bottom.
		assertEquals(480, SouthPark.adLinearLayout.getMeasuredWidth());
		assertEquals("480x75", ad.getLayoutParams().width + "x" + ad.getLayoutParams().height);
		assertEquals(SouthPark.adLinearLayout.getMeasuredHeight() - 75, SouthPark.adLinearLayout.getPaddingTop());
		assertTrue(tapjoy().displayAdAutoRefresh);
		jni("thirdpartOpt", 103, "");
		idle();
		assertEquals(0, SouthPark.adLinearLayout.getChildCount());
		controller.pause().resume();
		assertFalse("a hidden ad stays off after a resume", tapjoy().displayAdAutoRefresh);
	}

	@Test
	public void offerWallAndClosedViewsTurnWholeBalanceIntoFreeGold() {
		tapjoy().awardTapPoints(50);
		jni("thirdpartOpt", 100, "");
		idle();
		// The offer wall call spends the whole balance of 50 and passes it to the native side as
		// free gold with an empty ad URL, leaving 0.
		assertEquals(Arrays.asList("nativeGetFreeGoldSucc(50, )"), NativeGame.calls);
		assertEquals(0, tapjoy().getTapPointsBalance());
		tapjoy().closeView(TapjoyConnect.VIEW_OFFER_WALL);
		idle();
		// Closing a view with a balance of 0 sends nothing; after 20 more points are earned,
		// closing the full-screen ad sends 20.
		assertEquals("no points, no gold", 1, NativeGame.calls.size());
		tapjoy().awardTapPoints(20);
		tapjoy().closeView(TapjoyConnect.VIEW_FULL_SCREEN_AD);
		idle();
		assertEquals("nativeGetFreeGoldSucc(20, )", NativeGame.calls.get(1));
	}

	@Test
	public void fullScreenAdIsShownOnceLoadedAndActionsAreReported() {
		jni("thirdpartOpt", 102, "");
		idle();
		assertTrue(tapjoy().fullScreenAdShown);
		((TapJoyAdActivity) SouthPark.adInstance).actionComplement("first_battle");
		assertEquals(Arrays.asList("first_battle"), tapjoy().completedActions);
	}

	@Test
	public void loginSetsUserAndShowsAdOfFirstMarkerFound() throws Exception {
		jni("onPlayerLoginSucc", "p1");
		assertEquals("p1", tapjoy().userId);
		assertEquals("no marker, no ad", 0, SouthPark.adLinearLayout.getChildCount());

		// With markers for both 3 and 2 present, the relaunched activity settles on adType 2, and
		// the next login then shows the display ad.
		new File(Environment.getExternalStorageDirectory(), ".evil.adType.3").createNewFile();
		new File(Environment.getExternalStorageDirectory(), ".evil.adType.2").createNewFile();
		game = Robolectric.buildActivity(SouthPark.class).setup().get();
		assertEquals(2, SouthPark.adType);
		jni("onPlayerLoginSucc", "p2");
		assertEquals("p2", tapjoy().userId);
		assertTrue("adType 2 shows the display ad", SouthPark.adLinearLayout.getChildAt(0) instanceof android.webkit.WebView);
	}
}
