/*
 * Runs upload and download requests on a shared thread pool while refusing duplicates. send
 * records each request in a static map, wraps it in a download or upload worker, and hands the
 * worker to the pool. The worker's stop callback, or the rejection handler when the pool is
 * saturated, removes the request from the map so an equal request can be sent again. Equality
 * comes from each request's equals and hashCode, so two requests with the same URL and path count
 * as one while either is pending.
 */
package com.garnonia.mo.im.common.http;

import android.util.Log;

import com.garnonia.mo.im.common.http.download.FileDownloadRequest;
import com.garnonia.mo.im.common.http.download.FileDownloadThread;
import com.garnonia.mo.im.common.http.upload.FileUploadRequest;
import com.garnonia.mo.im.common.http.upload.FileUploadThread;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络管理器.
 * 
 */
class HttpManagerImpl implements HttpManager {

    /** tag. */
    private static final String TAG = "Im";

    /**
     * Past 2 busy threads, new tasks wait in the queue. Only when its 5 slots are full does the
     * pool add threads, up to 10. Idle extra threads end after 30 seconds.
     */
    private static final int CORE_POOL_SIZE = 2;
    private static final int MAXIMUM_POOL_SIZE = 10;
    private static final int KEEP_ALIVE = 30;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "HttpManager #" + count.getAndIncrement());
        }
    };

    /**
     * Holds at most 5 waiting tasks, and every insert goes to the front, so the most recently
     * queued request runs first.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingDeque<Runnable>(5) {
        private static final long serialVersionUID = 5245924392145688624L;

        @Override
        public boolean offer(Runnable e) {
            return super.offerFirst(e);
        }

        @Override
        public boolean offer(Runnable e, long timeout, TimeUnit unit) throws InterruptedException {
            return super.offerFirst(e, timeout, unit);
        }

        @Override
        public boolean add(Runnable e) {
            return super.offerFirst(e);
        }

        @Override
        public void put(Runnable e) throws InterruptedException {
            // 总是使用putFirst添加请求.
            super.putFirst(e);
        }

    };

    /**
     * 当线程池的队列满时执行.
     */
    private static final RejectedExecutionHandler sHandler = new RejectedExecutionHandler() {

        // Runs when 10 threads are busy and 5 requests wait. The request is dropped from taskMap
        // so it can be sent again; send tells its callback and returns false.
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // 当队列满了, 移除被拒绝的请求.
            HttpRequest request = ((HttpWorkThread) r).getRequest();
            Log.w(TAG, "the queue of download is full, request(" + request.hashCode() + ") is removed.");
            removeRequest(request);
            throw new RejectedExecutionException("the queue of download is full");
        }
    };

    /**
     * 线程池.
     */
    private static final Executor sThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            sPoolWorkQueue, sThreadFactory, sHandler);

    /** 缓存已提交的请求. */
    private static Map<HttpRequest, Boolean> taskMap = new HashMap<HttpRequest, Boolean>();

    /**
     * Bound to each worker in send; when the worker reports that it stopped, its request leaves
     * taskMap and may be sent again.
     */
    private ThreadStateCallback stateCallback = new ThreadStateCallback() {
        @Override
        public void onThreadWorkStop(HttpRequest request) {
            removeRequest(request);
        }
    };

    @Override
    public boolean send(HttpRequest request) {
        // The check and the insert share one lock, so of two threads sending equal requests only
        // the first proceeds and the second gets false.
        synchronized (taskMap) {
            if (taskMap.containsKey(request)) {
                return false;
            }
            taskMap.put(request, Boolean.TRUE);
        }
        HttpWorkThread work = null;
        switch (request.getType()) {
        case FileDownload:
            work = new FileDownloadThread((FileDownloadRequest) request);
            break;
        case FileUpload:
            work = new FileUploadThread((FileUploadRequest) request);
            break;
        default:
            // 不可能运行到这里.
            break;
        }
        work.setStateCallback(stateCallback);
        Log.w(TAG, "add a request(" + request.getFilePath() + ") to queue.");
        try {
            // If the pool rejects the task, the handler has already removed the request from
            // taskMap before throwing into the catch below.
            sThreadPoolExecutor.execute(work);
        } catch (RejectedExecutionException e) {
            if (request.getCallback() != null) {
                request.getCallback().onError(request, Event.otherException);
            }
            return false;
        }

        return true;
    }

    /**
     * 删除请求任务.
     * 
     * @param request
     *            待删除的请求.
     */
    public static void removeRequest(HttpRequest request) {
        // Called from worker threads and the rejection handler, so it takes the same lock that
        // send uses.
        synchronized (taskMap) {
            taskMap.remove(request);
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.print(prefix);
        writer.print(" HttpManagerImpl=#");
        writer.print(Integer.toHexString(hashCode()));
        writer.println();
        // Holding the lock while iterating keeps concurrent send or removeRequest calls from
        // changing the map mid-loop.
        synchronized (taskMap) {
            for (HttpRequest r : taskMap.keySet()) {
                writer.print(" Request=#" + r.hashCode());
                writer.print(" Type=");
                writer.print(r.getType());
                writer.println();
                writer.print(" Url=");
                writer.print(r.getUrl());
                writer.println();
                writer.print(" FilePath=");
                writer.print(r.getFilePath());
                writer.println();
            }
        }
    }
}
