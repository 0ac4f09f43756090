/*
 * Receives the close-system-dialogs broadcast and turns its reason extra into a LockService call.
 * The home-key reason calls actionHomeService and the lock reason calls actionLockService. Any
 * other reason is logged and otherwise ignored, and any other action is ignored without logging.
 */
package com.garnonia.mo.client.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnonia.mo.client.util.Logging;

/**
 * Registered by LockService for ACTION_CLOSE_SYSTEM_DIALOGS. The system sends it with reason
 * "homekey" when the home key is pressed and "lock" when the screen is locked; both arm the lock.
 */
public class LockReceiver extends BroadcastReceiver {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			// The extra may be absent, leaving reason null. The equals calls are made on the
			// constants, so a null reason matches neither branch and starts nothing.
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			Logging.i(this + " onReceive reason:" + reason);
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				LockService.actionHomeService(context);
			} else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
				LockService.actionLockService(context);
			}
		}
	}
}
