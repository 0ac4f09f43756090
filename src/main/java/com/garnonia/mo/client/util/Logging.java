/*
 * Thin wrapper over android.util.Log that writes every message under the tag "Mo", and only when
 * Log.isLoggable reports that level enabled for the tag, which by default excludes verbose and
 * debug.
 */
package com.garnonia.mo.client.util;

import android.util.Log;

/**
 * 日志打印工具类
 */
public class Logging {

    public static final String LOG_TAG = "Mo";

    public static final void v(String msg) {
        if (Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
            Log.v(LOG_TAG, msg);
        }
    }

    public static final void d(String msg) {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            // d and i turn a null message into an empty string; the other methods pass msg through
            // unchanged.
            Log.d(LOG_TAG, msg == null ? "" : msg);
        }
    }

    public static final void i(String msg) {
        if (Log.isLoggable(LOG_TAG, Log.INFO)) {
            Log.i(LOG_TAG, msg == null ? "" : msg);
        }
    }

    public static final void w(String msg) {
        if (Log.isLoggable(LOG_TAG, Log.WARN)) {
            Log.w(LOG_TAG, msg);
        }
    }

    public static final void w(String msg, Throwable e) {
        if (Log.isLoggable(LOG_TAG, Log.WARN)) {
            Log.w(LOG_TAG, msg, e);
        }
    }

    public static final void e(String msg) {
        if (Log.isLoggable(LOG_TAG, Log.ERROR)) {
            Log.e(LOG_TAG, msg);
        }
    }

    public static final void e(String msg, Throwable e) {
        if (Log.isLoggable(LOG_TAG, Log.ERROR)) {
            Log.e(LOG_TAG, msg, e);
        }
    }

}
