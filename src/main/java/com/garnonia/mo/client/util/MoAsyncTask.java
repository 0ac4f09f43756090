/*
 * Wraps AsyncTask so results reach onSuccess on the main thread only when the task was not
 * cancelled. An optional Tracker keeps every live task so a screen can cancel them all at once.
 * Tasks register in the constructor and unregister in onPostExecute or onCancelled, whichever
 * runs. The Tracker's list is guarded by locking on the list itself.
 */
package com.garnonia.mo.client.util;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 后台任务基类，基于android.os.AsyncTask。
 * 结果在主线程通过onSuccess返回（任务未被取消时）；取消时回调onCancelled。
 * 可选的Tracker记录任务，页面退出时用cancellAllInterrupt统一取消。
 */
public abstract class MoAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Tracker tracker;

    public MoAsyncTask(Tracker tracker) {
        this.tracker = tracker;
        // Registration happens at construction, not execution. A task created but never executed
        // stays tracked until cancellAllInterrupt clears the list.
        if (tracker != null) {
            tracker.add(this);
        }
    }

    /**
     * 在线程池中并行执行
     */
    public final MoAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        // THREAD_POOL_EXECUTOR lets tasks run concurrently instead of queuing behind each other on
        // AsyncTask's serial default.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    /**
     * 在指定的Executor中执行
     */
    public final MoAsyncTask<Params, Progress, Result> execute(Executor exec, Params... params) {
        executeOnExecutor(exec, params);
        return this;
    }

    @Override
    protected void onPostExecute(Result result) {
        unregister();
        if (isCancelled()) {
            return;
        }
        onSuccess(result);
    }

    @Override
    protected void onCancelled(Result result) {
        unregister();
        // AsyncTask's onCancelled(Result) calls the no-argument onCancelled, so subclasses
        // overriding either form are still notified.
        super.onCancelled(result);
    }

    /**
     * 任务成功结束后在主线程回调
     */
    protected void onSuccess(Result result) {
    }

    private void unregister() {
        if (tracker != null) {
            tracker.remove(this);
        }
    }

    /**
     * 在线程池中执行一个Runnable
     */
    public static void runAsyncParallel(Runnable runnable) {
        // No tracker is given, so this runnable cannot be cancelled through any Tracker.
        new RunnableTask(null, runnable).executeParallel();
    }

    /**
     * 记录一组任务，便于统一取消
     */
    public static class Tracker {

        private final List<MoAsyncTask<?, ?, ?>> tasks = new ArrayList<MoAsyncTask<?, ?, ?>>();

        public Tracker() {
        }

        void add(MoAsyncTask<?, ?, ?> task) {
            synchronized (tasks) {
                tasks.add(task);
            }
        }

        void remove(MoAsyncTask<?, ?, ?> task) {
            synchronized (tasks) {
                tasks.remove(task);
            }
        }

        /**
         * 取消所有未结束的任务，并中断其线程
         */
        public void cancellAllInterrupt() {
            List<MoAsyncTask<?, ?, ?>> copy;
            synchronized (tasks) {
                // Copies and clears under the lock, then cancels outside it. Later remove calls
                // from onCancelled then find nothing, and the list is never changed while being
                // iterated.
                copy = new ArrayList<MoAsyncTask<?, ?, ?>>(tasks);
                tasks.clear();
            }
            for (MoAsyncTask<?, ?, ?> task : copy) {
                // cancel(true) interrupts the worker thread if the task is running. A task still
                // queued will not run doInBackground.
                task.cancel(true);
            }
        }
    }
}
