/*
 * Long-running Android service that keeps the IM connection going. onCreate builds a
 * ServiceHandler and registers two listeners and a connectivity receiver. Each start command then
 * triggers either a heartbeat (alarm action) or a status check, and network recovery and
 * connection errors also route back into the handler. onDestroy undoes that setup and resets the
 * shared status to 0. scheduleAlarm and cancelAlarm manage a five-minute wakeup broadcast to
 * ImBroadcastReceiver.
 */
package com.garnonia.mo.client.im;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;

import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.CommonListener;
import com.garnonia.mo.im.common.SimpleCommonListener;
import com.garnonia.mo.im.common.http.HttpManagerFactory;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class ImService extends Service {

	public static final String ACTION_LOGIN_STATUS_CHANGE = "com.garnonia.moclient.im.ACTION_LOGIN_STATUS_CHANGE";

	public static final String ACTION_LOGIN_ALARM = "com.garnonia.moclient.im.ACTION_LOGIN_ALARM";

	/**
	 * Reacts to connection events: ping failures and closes on error schedule a delayed reconnect,
	 * and the other events are only logged.
	 */
	class ImServiceListener extends SimpleCommonListener {

		@Override
		public void onPingError() {
			handler.onReconnectDelay();
		}

		@Override
		public void onLoginSuccessful() {
		}

		@Override
		public void onReconnectionSuccessful() {
			Logging.i("onReconnectionSuccessful");
		}

		@Override
		public void onReconnectionFailed(Exception e) {
			Logging.w("onReconnectionFailed", e);
		}

		@Override
		public void onReconnectingIn(int seconds) {
			Logging.i("onReconnectingIn " + seconds);
		}

		@Override
		public void onConnectionClosedOnError(Exception e) {
			int status = ImStatusProxy.Factory.getInstance().getStatus();
			Logging.w("onConnectionClosedOnError " + handler.isConnected() + "," + handler.isAuthenticated() + "," + status, e);
			// No delayed reconnect is scheduled while the shared status is 7.
			if (status != 7) {
				handler.onReconnectDelay();
			}
		}

		@Override
		public void onConnectionClosed() {
			Logging.i("onConnectionClosed");
		}
	}

	public static void actionLoginStatusChange(Context context) {
		Intent intent = new Intent(context, ImService.class);
		intent.setAction(ACTION_LOGIN_STATUS_CHANGE);
		context.startService(intent);
	}

	public static void actionAlarm(Context context) {
		Intent intent = new Intent(context, ImService.class);
		intent.setAction(ACTION_LOGIN_ALARM);
		context.startService(intent);
	}

	private Context context;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private ServiceHandler handler;
	private NetworkReceiver networkReceiver;
	private CommonListenerImpl imListener;
	private CommonListener imServiceListener;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Logging.i(this + " onCreate");
		// context is set here and used by the alarm methods, so scheduleAlarm and cancelAlarm must
		// not run before onCreate.
		context=getApplicationContext();
		handler = new ServiceHandler(this);
		imListener = new CommonListenerImpl(handler);
		imServiceListener = new ImServiceListener();
		handler.onAddListener(imListener);
		handler.onAddListener(imServiceListener);
		networkReceiver = new NetworkReceiver();
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, networkFilter);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logging.i(this + " onStartCommand " + intent);
		// A sticky restart can deliver a null intent; it is treated like any non-alarm action and
		// triggers a status check.
		String action = (intent == null) ? null : intent.getAction();
		if (ACTION_LOGIN_ALARM.equals(action)) {
			handler.onHeart();
		} else {
			handler.onStatusChange();
		}
		// START_STICKY asks the system to recreate the service after it is killed, which is why a
		// null intent must be handled above.
		return START_STICKY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logging.i(this + " onDestroy");
		// Unregistering first stops network broadcasts from reaching the handler while it
		// disconnects.
		unregisterReceiver(networkReceiver);
		handler.onDisconnect();
		handler.onRemoveListener(imListener);
		handler.onRemoveListener(imServiceListener);
		ImStatusProxy.Factory.getInstance().setStatus(0);
	}

	/**
	 * Binder returned to bound clients; its dump override forwards to the service, so a dump
	 * reaches the HTTP manager's state.
	 */
	private final IService.Stub binder = new IService.Stub() {
		@Override
		public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
			ImService.this.dump(fd, writer, args);
		}
	};

	@Override
	protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
		HttpManagerFactory.getHttpManager().dump("ImService", fd, writer, args);
	}

	class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logging.i(this + " onReceive " + intent);
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Only a connected active network triggers a status check; losing the network is
			// ignored here.
			if ((info != null) && info.isConnected()) {
				handler.onStatusChange();
			}
		}
	}

	public void scheduleAlarm() {

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pendingIntent = getPendingIntent();
		// Clearing any pending alarm for the same intent first leaves at most one wakeup. It is
		// set 300000 ms (five minutes) ahead on the elapsed-realtime clock, which keeps counting
		// while the device sleeps.
		alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + getTriggerTime(), pendingIntent);
	}

	public void cancelAlarm() {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getPendingIntent();
		alarmManager.cancel(pendingIntent);
	}

	private long getTriggerTime() {
		return 300000L;
	}

	private PendingIntent getPendingIntent() {
		Intent intent = new Intent(context, ImBroadcastReceiver.class);
		// Request code 0 and the same explicit intent give an equal PendingIntent on each call,
		// which lets cancel match the alarm set earlier. The intent carries no notify extra.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		return pendingIntent;
	}
}
