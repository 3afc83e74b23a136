/*
 * Stand-in for the Play Games client's Games entry point (not served here): the called members
 * only. Each call needs a connected client built with Games.API, and records on that client what a
 * run can read. The intents name the screen they open.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final Api API = new Api("Games.API");

	public static void signOut(GoogleApiClient client) {
		client.checkConnected(API);
	}

	public static final class Players {
		public static Player getCurrentPlayer(GoogleApiClient client) {
			client.checkConnected(API);
			return new Player() {
				public String getDisplayName() {
					// All players share this fixed name, unlike Play Games, which gives the
					// player's own.
					return "Signed-in player";
				}
			};
		}
	}

	public static final class Achievements {
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			client.checkConnected(API);
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public static void unlock(GoogleApiClient client, String id) {
			client.checkConnected(API);
			client.unlockedAchievements.add(id);
		}

		public static void increment(GoogleApiClient client, String id, int numSteps) {
			client.checkConnected(API);
			Integer steps = client.achievementSteps.get(id);
			// Steps grow without a cap here; Play Games stops at the achievement's total and
			// unlocks it.
			client.achievementSteps.put(id, (steps == null ? 0 : steps) + numSteps);
		}
	}

	public static final class Leaderboards {
		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			client.checkConnected(API);
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			client.checkConnected(API);
			Long best = client.scores.get(leaderboardId);
			client.scores.put(leaderboardId, best == null ? score : Math.max(best, score));
		}
	}
}
