/*
 * Tracks a process-wide count of ActivityCountReceiver instances so that older activities can
 * close themselves once enough newer ones exist. Each receiver takes the next counter value when
 * it is built. sendBroadcast sends the current counter over a local broadcast. A registered
 * receiver whose own number is more than 2 below that count unregisters itself and finishes its
 * activity. decrement lowers the counter without sending anything.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.garnonia.mo.client.util.Logging;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityCountHelper {

    private static final String ACTION = "com.garnonia.mo.client.im.ui.ActivityCountManager";
    private static final String EX_COUNT = "COUNT";

    /**
     * Shared counter: raised once per receiver constructed, lowered only by decrement, and read by
     * sendBroadcast.
     */
    private static final AtomicInteger ATOMIC_INTEGER = new AtomicInteger(0);

    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (null != receiver) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    public static void decrement() {
        ATOMIC_INTEGER.getAndDecrement();
    }

    public static void sendBroadcast(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(EX_COUNT, ATOMIC_INTEGER.intValue());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static class ActivityCountReceiver extends BroadcastReceiver {

        /**
         * Weak reference, so a registered receiver does not keep a destroyed activity reachable.
         */
        private WeakReference<Activity> activityRef;

        private int count;

        public ActivityCountReceiver(Activity _activity) {
            activityRef = new WeakReference<Activity>(_activity);
            count = ATOMIC_INTEGER.incrementAndGet();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which is never more than 2 above a positive count, so
            // nothing happens.
            int _count = intent.getIntExtra(EX_COUNT, 0);
            Activity activity = activityRef.get();
            Logging.i("onReceive " + intent + "," + _count + "," + count + "," + activity);
            // For example, a receiver built with count 3 finishes its activity on a broadcast of 6
            // (6-3=3), but stays on a broadcast of 5 (5-3=2).
            if (_count - count > 2) {
                unregisterReceiver(context, this);
                if (null != activity && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
