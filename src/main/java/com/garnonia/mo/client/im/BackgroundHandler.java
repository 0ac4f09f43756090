/*
 * Provides two shared workers, each created on first use. One is a background HandlerThread whose
 * Handler runs posted tasks one at a time, in order. The other is a cached thread pool for work
 * that may block. Both are created under the class lock and then kept for the life of the process.
 */
package com.garnonia.mo.client.im;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台处理：一个后台HandlerThread（按顺序执行post的任务，SendHandler也运行在它的Looper上），
 * 以及一个执行可能阻塞的任务的线程池。
 */
public class BackgroundHandler {

	private static HandlerThread sThread;
	private static Handler sHandler;
	private static ExecutorService sExecutor;

	/**
	 * Created once under the class lock. The thread is started before its Looper is read, because
	 * getLooper needs a started thread.
	 */
	private static synchronized Handler getHandler() {
		if (sHandler == null) {
			sThread = new HandlerThread("BackgroundHandler", Process.THREAD_PRIORITY_BACKGROUND);
			sThread.start();
			sHandler = new Handler(sThread.getLooper());
		}
		return sHandler;
	}

	public static Looper getLooper() {
		return getHandler().getLooper();
	}

	/**
	 * 在后台线程上按顺序执行
	 */
	public static void post(Runnable r) {
		getHandler().post(r);
	}

	/**
	 * 在线程池中执行
	 */
	public static void execute(Runnable r) {
		getExecutor().execute(r);
	}

	public static synchronized Executor getExecutor() {
		if (sExecutor == null) {
			// The cached pool creates threads as needed and reuses idle ones. Each new thread gets
			// a running number in its name, such as BackgroundHandler #1. It sets its own priority
			// to background before running the task, because the priority call applies to the
			// calling thread.
			sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
				private final AtomicInteger count = new AtomicInteger(1);

				@Override
				public Thread newThread(final Runnable r) {
					return new Thread(new Runnable() {
						@Override
						public void run() {
							Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
							r.run();
						}
					}, "BackgroundHandler #" + count.getAndIncrement());
				}
			});
		}
		return sExecutor;
	}
}
