/*
 * Stand-in for Google Play services' GoogleApiClient and the Play Games sign-in service behind it,
 * which cannot be had here. It connects on the main looper and signs a player in; only a test's own
 * call (failNextConnection) makes a connection fail. It keeps what the Games calls record, for a
 * run to read.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {
	private static ConnectionResult nextFailure;
	/** Best score per leaderboard, unlocked achievements, and steps per incremented achievement. */
	public final Map<String, Long> scores = new HashMap<String, Long>();
	public final Set<String> unlockedAchievements = new HashSet<String>();
	public final Map<String, Integer> achievementSteps = new HashMap<String, Integer>();
	private final Set<Api> apis = new HashSet<Api>();
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			client = new GoogleApiClient(callbacks, failedListener);
		}

		public Builder addApi(Api api) {
			client.apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			// Building with no API added succeeds here, while Play services throws
			// IllegalArgumentException asking for addApi.
			return client;
		}
	}

	private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	/** A test's own call: the next connection of any client fails with result. */
	public static void failNextConnection(ConnectionResult result) {
		nextFailure = result;
	}

	public void connect() {
		handler.post(new Runnable() {
			public void run() {
				ConnectionResult failure = nextFailure;
				nextFailure = null;
				if (failure != null) {
					failedListener.onConnectionFailed(failure);
				} else {
					connected = true;
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return connected;
	}

	/** As the real client, refuses an API call before connecting or for an API it was not built with. */
	public void checkConnected(Api api) {
		if (!connected || !apis.contains(api)) {
			throw new IllegalStateException(api.name + " needs a connected client built with it");
		}
	}
}
