/*
 * Shares one partial wake lock among several holders, each named by an int id. The lock is taken
 * when the first id is registered and released after the last id is removed. The heartbeat helpers
 * use MSG_HEART, inherited from MessageHandler, as their id. All state is static and guarded by
 * the wakeLocks monitor.
 */
package com.garnonia.mo.client.im;

import android.content.Context;
import android.os.PowerManager;
import android.util.SparseBooleanArray;

public class ImWakeLock implements MessageHandler {
    private static PowerManager.WakeLock wakeLock;

    /**
     * 当前持有的唤醒锁类型
     */
    private static final SparseBooleanArray wakeLocks = new SparseBooleanArray();

    public static void acquireHeartWakeLock(Context context) {
        acquireWakeLock(context, MSG_HEART);
    }

    public static void releaseHeartWakeLock() {
        releaseWakeLock(MSG_HEART);
    }

    /**
     * Acquiring an id that is already held does nothing, so any number of acquires for one id need
     * only one release. The context is used only when the lock is first created.
     */
    public static void acquireWakeLock(Context context, int wakeLockId) {
        synchronized (wakeLocks) {
            boolean wakeLockUsed = wakeLocks.get(wakeLockId);
            if (!wakeLockUsed) {
                if (wakeLock == null) {
                    wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MO_IM_WAKE");
                    wakeLock.acquire();
                }
                wakeLocks.put(wakeLockId, true);
            }
        }
    }

    /**
     * For example, with ids 2 and 5 held, releasing 2 keeps the lock and releasing 5 empties the
     * set and releases it; an id that is not held is ignored.
     */
    public static void releaseWakeLock(int wakeLockId) {
        synchronized (wakeLocks) {
            boolean wakeLockUsed = wakeLocks.get(wakeLockId);
            if (wakeLockUsed) {
                wakeLocks.delete(wakeLockId);
                if (wakeLocks.size() == 0) {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                    wakeLock = null;
                }
            }
        }
    }
}
