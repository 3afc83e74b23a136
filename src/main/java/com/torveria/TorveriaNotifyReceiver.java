/*
 * Builds a notification from the broadcast's "message" extra, titled with the app's name and
 * opening the app's launch intent when tapped, and posts it.
 */
package com.torveria;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalbevik.google.desertcave_zhtw.R;

/**
 * Receives the "<package>.notify" broadcast that pushLocalNotify schedules and shows the player its
 * "message". Tapping the notification opens the game.
 */
public class TorveriaNotifyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications,
		// and auto-cancel removes the notification once it is tapped.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra("message"))
				.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is always 0, so a newer notification replaces one still shown instead of adding a
		// second.
		nm.notify(0, notification);
	}
}
