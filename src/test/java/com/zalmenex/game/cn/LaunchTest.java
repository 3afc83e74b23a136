/*
 * Checks one full launch of SouthPark: the activity is the JNI helper's listener, and the
 * Cocos2d-x GL view sits in a frame that is the content's first child. The ad layout fills the
 * height beside that frame, and the lifecycle reaches both Tapjoy and Play Games sign-in.
 */
package com.zalmenex.game.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapjoy.TapjoyConnect;
import com.torveria.TorveriaJniHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class LaunchTest extends LaunchedGame {
	@Test
	public void launchBuildsGameViewUnderAdLayoutAndLifecycleReachesAdsAndGames() throws Exception {
		assertSame(game, TorveriaJniHelper.sTorveriaHelperListener);
		ViewGroup content = game.findViewById(android.R.id.content);
		Cocos2dxGLSurfaceView glView = (Cocos2dxGLSurfaceView) ((FrameLayout) content.getChildAt(0)).getChildAt(0);
		// The chooser's private size fields are read reflectively and joined into one string, so
		// all six compare at once: red 5, green 6, blue 5, alpha 0, depth 16, stencil 8.
		Object chooser = ReflectionHelpers.getField(glView, "mEGLConfigChooser");
		String config = "";
		for (String size : new String[] {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"}) {
			config += ReflectionHelpers.getField(chooser, size) + ",";
		}
		assertEquals("5,6,5,0,16,8,", config);
		assertSame(SouthPark.adLinearLayout, content.getChildAt(1));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, SouthPark.adLinearLayout.getLayoutParams().height);

		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		assertTrue(tapjoy.viewNotifier != null && tapjoy.earnedPointsNotifier != null);
		idle();
		assertFalse("connect on start is off", game.isSignedIn());
		controller.pause();
		assertTrue(tapjoy.paused && !tapjoy.displayAdAutoRefresh);
		controller.resume();
		assertTrue(!tapjoy.paused && tapjoy.displayAdAutoRefresh);
		game.beginUserInitiatedSignIn();
		// Sign-in completes on posted work, so waitFor idles the looper until it lands; the stop
		// that follows signs the player out.
		waitFor(() -> game.isSignedIn());
		controller.pause().stop();
		assertFalse(game.isSignedIn());
		controller.destroy();
	}
}
