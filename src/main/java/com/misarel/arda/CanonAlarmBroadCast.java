/*
 * Turns each alarm broadcast into a posted notification, keyed by the broadcast's notiId, so each
 * id owns one notification slot and one tap intent.
 */
package com.misarel.arda;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms of CanonEnvInjector.registerLocalNotification and posts the notification.
 * Its tap opens MainActivity with the extras "msg" and "id".
 */
public class CanonAlarmBroadCast extends BroadcastReceiver {
	static final String CHANNEL_ID = "canonLocalNotification";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing notiId falls back to 0.
		int notiId = intent.getIntExtra("notiId", 0);
		String msg = intent.getStringExtra("msg");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game notifications",
				NotificationManager.IMPORTANCE_DEFAULT));

		Intent open = new Intent(context, MainActivity.class);
		// NEW_TASK is required to start an activity from a receiver's context; SINGLE_TOP delivers
		// the tap to a MainActivity already on top instead of stacking another one.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		open.putExtra("msg", msg);
		open.putExtra("id", String.valueOf(notiId));
		// A distinct request code per notiId keeps tap intents apart; UPDATE_CURRENT lets a later
		// alarm with the same id replace the extras.
		PendingIntent tap = PendingIntent.getActivity(context, notiId, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(msg)
				.setContentIntent(tap)
				.setAutoCancel(true)
				.build();
		manager.notify(notiId, notification);
	}
}
