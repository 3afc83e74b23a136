/*
 * Drives Play Games through the thirdpartOpt bridge call as the native game would, then reads what
 * the GoogleApiClient stub recorded. A request made while signed out first signs in and then is
 * carried out. A failed sign-in shows the sign-in-failed alert and sends nothing. A sign-in that
 * needs resolution is started for a result and finishes once RESULT_OK comes back.
 */
package com.zalmenex.game.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.dalbevik.google.desertcave_zhtw.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlayGamesTest extends LaunchedGame {
	@Test
	public void signedOutScoreSignsInThenScoresAchievementsAndScreensGoOut() {
		assertFalse(game.isSignedIn());
		// Signed out, this call starts a sign-in; the idle runs the posted connect, after which
		// board1 holds the score 1200.
		jni("thirdpartOpt", 202, "board1:1200");
		idle();
		GoogleApiClient client = game.getApiClient();
		assertTrue(game.isSignedIn());
		assertEquals(Long.valueOf(1200), client.scores.get("board1"));
		jni("thirdpartOpt", 203, "ach1");
		idle();
		assertTrue(client.unlockedAchievements.contains("ach1"));
		jni("thirdpartOpt", 204, "ach2:3");
		idle();
		assertEquals(Integer.valueOf(3), client.achievementSteps.get("ach2"));

		jni("thirdpartOpt", 200, "");
		idle();
		IntentForResult leaderboards = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.intent.getAction());
		// The leaderboard screen must be started with the activity's own RC_UNUSED request code.
		assertEquals(game.RC_UNUSED, leaderboards.requestCode);
		jni("thirdpartOpt", 201, "");
		idle();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivity().getAction());
	}

	@Test
	public void failedSignInShowsMessageAndSendsNothing() {
		// The failure is static on the client stub and is consumed by the next connect, so it must
		// be set before the call that triggers sign-in.
		GoogleApiClient.failNextConnection(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED, null));
		jni("thirdpartOpt", 202, "board1:5");
		idle();
		assertEquals(game.getString(R.string.gamehelper_sign_in_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(game.hasSignInError());
		assertFalse(game.isSignedIn());
		assertTrue(game.getApiClient().scores.isEmpty());
	}

	@Test
	public void signInResolutionRunsForResultAndConnectsOnOk() {
		PendingIntent resolution = PendingIntent.getActivity(game, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
		GoogleApiClient.failNextConnection(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
		jni("thirdpartOpt", 203, "ach1");
		idle();
		// The resolution went out through startIntentSenderForResult; passing its own request code
		// back with RESULT_OK makes the game connect again and then unlock ach1.
		int requestCode = shadowOf(game).getLastIntentSenderRequest().requestCode;
		shadowOf(game).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
		idle();
		assertTrue(game.getApiClient().unlockedAchievements.contains("ach1"));
	}
}
