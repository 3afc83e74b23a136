/*
 * Relaunches the app's launch activity whenever the service is started, then stops itself without
 * asking the system to restart it.
 */
package com.torveria;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Answers restartCurGame's "<package>.restart": starts the game again as a new task, then stops.
 */
public class TorveriaRestartService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// NEW_TASK is needed because a Service has no task of its own to start an activity into.
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(launch);
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
