/*
 * Receives IM broadcasts: each one takes the heartbeat wake lock, and only an intent whose notify
 * extra is 0 also starts the notification service alarm.
 */
package com.garnonia.mo.client.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnonia.mo.client.notification.MoNotificationService;
import com.garnonia.mo.client.util.Logging;

/**
 * 类描述：IM广播接收
 */
public class ImBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logging.i(this + " onReceive " + intent);
		// A missing extra reads as -1, so such intents only take the wake lock.
		int notify = intent.getIntExtra("notify", -1);
		ImWakeLock.acquireHeartWakeLock(context);
		if (notify == 0) {
			MoNotificationService.actionAlarm(context);
		}
	}
}
