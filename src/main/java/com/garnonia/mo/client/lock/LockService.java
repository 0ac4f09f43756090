/*
 * A started, unbound service that takes lock-related actions and updates LockManager's unlock flag
 * on its own HandlerThread. The static helpers send explicit intents. onStartCommand turns each
 * one into a message keyed by the action string's hash, and ServiceHandler discards later queued
 * copies of that action before calling onHandleIntent. onCreate marks the service alive in
 * LockManager and registers LockReceiver for the close-system-dialogs broadcast. onDestroy undoes
 * both and stops the looper.
 */
package com.garnonia.mo.client.lock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.garnonia.mo.client.util.Logging;

public class LockService extends Service {
	public static final String ACTION_LOCK = "com.garnonia.mo.client.lock.action_lock";
	public static final String ACTION_HOME_KEY = "com.garnonia.mo.client.lock.action_home_key";
	public static final String ACTION_BACKGROUND = "com.garnonia.mo.client.lock.action_background";
	public static final String ACTION_LOCK_LOGOUT = "com.garnonia.mo.client.lock.action_lock_logout";
	

	private BroadcastReceiver mRecevier;

	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	public static void actionBackgroundService(Context context) {
		Intent i = new Intent(context, LockService.class);
		i.setAction(LockService.ACTION_BACKGROUND);
		context.startService(i);
	}

	public static void actionHomeService(Context context) {
		Intent i = new Intent(context, LockService.class);
		i.setAction(LockService.ACTION_HOME_KEY);
		context.startService(i);
	}
	
	public static void actionLockService(Context context) {
		Intent i = new Intent(context, LockService.class);
		i.setAction(LockService.ACTION_LOCK);
		context.startService(i);
	}
	public static void actionLockServiceLogout(Context context) {
		Intent i = new Intent(context, LockService.class);
		i.setAction(LockService.ACTION_LOCK_LOGOUT);
		context.startService(i);
	}

	/**
	 * This intent has no action, so onStartCommand queues nothing and the call only creates or
	 * keeps the service running.
	 */
	public static void actionBootService(Context context) {
		Intent i = new Intent(context, LockService.class);
		context.startService(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logging.i(this + " onCreate");
		LockManager.getInstance().setServiceAlive(true);
		HandlerThread thread = new HandlerThread("LockService",
				android.os.Process.THREAD_PRIORITY_DEFAULT);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		IntentFilter filter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mRecevier = new LockReceiver();
		registerReceiver(mRecevier, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || intent.getAction() == null) {
			// START_REDELIVER_INTENT asks the system to restart the service after its process is
			// killed and deliver the intent again.
			return START_REDELIVER_INTENT;
		}
		Message msg = mServiceHandler.obtainMessage();
		// The action's hash is the message key, which lets handleMessage drop queued messages for
		// the same action.
		msg.what = intent.getAction().hashCode();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logging.i(this + " onDestroy");
		LockManager.getInstance().setServiceAlive(false);
		unregisterReceiver(mRecevier);
		// Quitting the looper ends the HandlerThread, and messages still queued are not handled.
		mServiceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void onHandleIntent(Intent intent) {
        LockManager m = LockManager.getInstance();
		boolean lockEnabled = m.isLockEnabled();
		Logging.i(this + " onHandleIntent " + intent + ",lockEnabled:"+lockEnabled);
			String action = intent.getAction();
			if(LockService.ACTION_BACKGROUND.equals(action)) {
				// The flag is set only if the app's task is not on top or the screen is off.
				// Otherwise it stays as it was.
				if(m.isRunInBackground(this) || !m.isScreenOn(this)) {
					m.setNeedToUnlock(true);
				}
			} else if(LockService.ACTION_HOME_KEY.equals(action)||LockService.ACTION_LOCK.equals(action)) {
					m.setNeedToUnlock(true);
			} else if(LockService.ACTION_LOCK_LOGOUT.equals(action)) {
				// Stopping the service runs onDestroy, which marks it not alive and unregisters
				// the receiver.
				stopSelf();
			}
		Logging.i(this + " end " + m.isNeedToUnlock());
	}

	final class ServiceHandler extends Handler {
		ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Coalesce pending messages for the same action
			removeMessages(msg.what);
			// The current message is already off the queue, so only later ones are removed. Three
			// queued BACKGROUND intents lead to one onHandleIntent call.
			onHandleIntent((Intent) msg.obj);
		}
	}

}
