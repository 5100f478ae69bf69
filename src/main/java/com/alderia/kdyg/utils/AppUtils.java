/*
 * Posts push text as a system notification; the KdygConfig switches decide whether it is shown and
 * how.
 */
package com.alderia.kdyg.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alderia.kdyg.KdygConfig;
import com.alderia.kdyg.MainActivity;
import com.alderia.kdyg.R;

/**
 * 应用相关
 */
public class AppUtils {

	/**
	 * Used as both the PendingIntent request code and the notification id, so each new notice
	 * replaces the previous one and they do not stack.
	 */
	private static final int NOTICE_ID = 12012;

	/**
	 * 推送消息显示在通知栏：按设置决定是否提醒、是否响铃、是否震动；点击回到应用
	 */
	public static void noticeLine(Context context, String msg) {
		if (!KdygConfig.IS_MSG)
			return;
		// Tapping opens MainActivity, the start screen that routes the user; FLAG_UPDATE_CURRENT
		// reuses the one PendingIntent for this code.
		PendingIntent pi = PendingIntent.getActivity(context, NOTICE_ID, new Intent(context, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Builds the defaults bitmask: with IS_VOICE on and IS_SHAPE off it is only DEFAULT_SOUND,
		// and with both off, 0 gives a silent notice.
		int defaults = 0;
		if (KdygConfig.IS_VOICE)
			defaults |= Notification.DEFAULT_SOUND;
		if (KdygConfig.IS_SHAPE)
			defaults |= Notification.DEFAULT_VIBRATE;
		Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(msg).setTicker(msg)
				.setContentIntent(pi).setAutoCancel(true).setDefaults(defaults).build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTICE_ID, n);
	}
}
