/*
 * Sends library log output to the Android log under one fixed tag; d writes only when that tag is
 * loggable at DEBUG, while w and e write at warning level with the given message and throwable.
 */
package com.garnonia.smack;

import android.util.Log;

/**
 * FilePath：com.garnonia.smack
 * FileName：SmackLogger.java
 *
 * Description：Smack日志打印                                                                                         
 *                                                                 
 */
public class SmackLogger {

    private static final String TAG = "MoSMACK";

    public static void d(final String string) {
        // 判断是否打印
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, string);
        }
    }

    public static void w(final String tag, Throwable tr) {
        Log.w(TAG, tag, tr);
    }

    public static void e(final String tag, Throwable tr) {
        Log.w(TAG, tag, tr);
    }

}
