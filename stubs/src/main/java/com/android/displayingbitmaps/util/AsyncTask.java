/* Replacement for the DisplayingBitmaps sample helpers (not on Maven): the platform AsyncTask
 * with the sample's executors. */
package com.android.displayingbitmaps.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
    private static final ThreadFactory FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // The sample's factory makes non-daemon threads named "AsyncTask #n"; these are all
            // daemon threads named "ImageWorker".
            Thread t = new Thread(r, "ImageWorker");
            t.setDaemon(true);
            return t;
        }
    };

    /** Cache look-ups and decoding. */
    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, FACTORY);
    /** Downloads, so that slow servers do not hold up images already on disk. */
    public static final Executor DOWN_THREAD_EXECUTOR = Executors.newFixedThreadPool(3, FACTORY);
}
