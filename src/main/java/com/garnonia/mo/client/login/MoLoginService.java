/*
 * Runs login session work in a background service: four static helpers each send one action,
 * onStartCommand maps each action to a LoginServiceHandler call, and that handler runs on its own
 * HandlerThread created in onCreate. A connectivity receiver registered at the same time feeds
 * network changes to the same handler, ignoring the first broadcast. onDestroy unregisters the
 * receiver, calls the handler's logout and onDestroy, and stops the thread. On API levels below 18
 * the service also runs in the foreground.
 */
package com.garnonia.mo.client.login;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.garnonia.mo.client.NotificationController;
import com.garnonia.mo.client.util.Logging;

public class MoLoginService extends Service {

    private static final String ACTION_LOGIN_STATUS_CHANGE = "com.garnonia.mo.client.ACTION_LOGIN_STATUS_CHANGE";
    private static final String ACTION_LOGOUT = "com.garnonia.mo.client.ACTION_LOGOUT";
    private static final String ACTION_HEART = "com.garnonia.mo.client.ACTION_HEART";
    private static final String ACTION_LOGIN_FORCE_STATUS_CHANGE = "com.garnonia.mo.client.ACTION_LOGIN_FORCE_STATUS_CHANGE";
    
    private HandlerThread sLooperThread;
    private LoginServiceHandler handler;
    private NetworkReceiver networkReceiver;
    /**
     * Reset in onCreate so the receiver drops the first connectivity broadcast, which Android
     * delivers right after registration to report the current state rather than a change.
     */
    private boolean firstLoaded = true;
    
    /**
     * Each helper starts the service, or reuses a running one, with one action; the work happens
     * later in onStartCommand, not in the caller.
     */
    public static void actionLoginStatusChange(Context context) {
        Intent service = new Intent(context, MoLoginService.class);
        service.setAction(ACTION_LOGIN_STATUS_CHANGE);
        context.startService(service);
    }
    
    public static void actionLoginForceStatusChange(Context context) {
        Intent service = new Intent(context, MoLoginService.class);
        service.setAction(ACTION_LOGIN_FORCE_STATUS_CHANGE);
        context.startService(service);
    }
    
    public static void actionLogout(Context context) {
        Intent service = new Intent(context, MoLoginService.class);
        service.setAction(ACTION_LOGOUT);
        context.startService(service);
    }
    
    public static void actionHeart(Context context) {
        Intent service = new Intent(context, MoLoginService.class);
        service.setAction(ACTION_HEART);
        context.startService(service);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Logging.i(this + " onCreate");
        firstLoaded = true;
        sLooperThread = new HandlerThread("LoginServiceHandler",
                Process.THREAD_PRIORITY_BACKGROUND);
        sLooperThread.start();
        handler = new LoginServiceHandler(sLooperThread.getLooper(), this);
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        startForegroundCompat();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * A null intent or an unrecognised action is ignored. START_NOT_STICKY means the system does
     * not recreate the service after killing it unless new start intents are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.i(this + " onStartCommand " + intent);
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOGIN_STATUS_CHANGE.equals(action)) {
                handler.onStatusChange(false);
            } else if (ACTION_LOGIN_FORCE_STATUS_CHANGE.equals(action)) {
                handler.onStatusChange(true);
            } else if (ACTION_LOGOUT.equals(action)) {
                handler.onLogout();
            } else if (ACTION_HEART.equals(action)) {
                handler.onHeart();
            }
        }
        return START_NOT_STICKY;
    }
    
    private boolean isNetWorkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
    
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logging.i(this + " onReceive " + intent + "," + firstLoaded);
            // Skips only one broadcast per service instance.
            if (firstLoaded) {
                firstLoaded = false;
                return;
            }
            // Regained connectivity triggers the same non-forced status change as
            // ACTION_LOGIN_STATUS_CHANGE; losing it goes to the disconnect path.
            if (isNetWorkAvailable()) {
                handler.onStatusChange(false);
            } else {
                handler.onDisconnetNet();
            }
        }
        
    }

    /**
     * The receiver is unregistered before the handler's logout, so no network event reaches the
     * handler during teardown; the looper thread is quit before handler.onDestroy runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logging.i(this + " onDestroy");
        stopForegroundCompat(true);
        unregisterReceiver(networkReceiver);
        handler.logout(false);
        sLooperThread.quit();
        handler.onDestroy();
    }
    
    
    /**
     * Always true here, so the foreground calls depend only on the API level check.
     */
    private boolean hideNotification = true;
    /**
     * Below API 18 the service enters the foreground with an empty Notification under the login
     * notification id; on 18 and later it stays a plain background service.
     */
    private void startForegroundCompat() {
        NotificationController nc = NotificationController.getInstance(this);
        if (hideNotification && Build.VERSION.SDK_INT < 18) {
            startForeground(nc.getLoginNotificationId(),
                    new android.app.Notification());
        }
    }

    private void stopForegroundCompat(boolean b) {
        if (hideNotification && Build.VERSION.SDK_INT < 18) {
            stopForeground(b);
        }
    }
    
    

}
