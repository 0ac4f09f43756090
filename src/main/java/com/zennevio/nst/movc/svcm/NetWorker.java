/*
 * Runs BaseRequest objects on background AsyncTasks and reports back through a callback on the UI
 * thread. startWork names each task after the request's class. doPreRequest runs before the
 * request, and doPostRequest gets that name, a cancelled flag and the response string or null.
 * Requests from one NetWorker are serialized by a shared lock. Setting setmExitTasksEarly(true)
 * makes tasks that have not started, or are still running, report null as cancelled.
 */
package com.zennevio.nst.movc.svcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zennevio.nst.movc.svcm.entity.BaseRequest;

public class NetWorker {

    private static final String TAG = NetWorker.class.getSimpleName();

    protected Context ctx;

    /**
     * Holds only the latest task; startWork replaces the reference without cancelling an earlier
     * one.
     */
    private BackgroundTask task;

    /**
     * Checked before and after the network call, so setting it mid-request discards a response
     * already received.
     */
    protected boolean mExitTasksEarly = false;

    private final Object netLock = new Object();

    private ICallBack4NetWorker callBack;

    public interface ICallBack4NetWorker {

        // 预处理
        void doPreRequest();

        // 后处理
        void doPostRequest(String taskTag, boolean cancelled, Object result);
    }

    public NetWorker(Context context, ICallBack4NetWorker callback) {
        this.ctx = context;
        callBack = callback;
    }

    /**
     * 开始处理网络请求
     * 
     * @param req
     *            : BaseRequest
     */
    public void startWork(BaseRequest req) {
        String tTag = req.getClass().getSimpleName();
        task = new BackgroundTask(tTag);
        task.execute(req);
    }

    /**
     * 是否终止本次所有的任务
     * 
     * @param exit
     */
    public void setmExitTasksEarly(boolean exit) {
        mExitTasksEarly = exit;
    }

    /**
     * 同步进行网络请求
     * 
     * @param request
     *            : 包含请求action的父类
     * @return
     */
    private Object process(BaseRequest request) {

        Log.d(TAG, " req obj = " + request.getReqAsXmlStr());

        ConnServerByHttp mNetConn = new ConnServerByHttp();
        String resultObj = null;
        try {
            // sendRequest throws on any failure; the exception is printed and null is returned, so
            // every failure looks the same to the callback.
            resultObj = mNetConn.sendRequest(request.getReqUrl(), request.getReqAsXmlStr());
        } catch (Exception e1) {

            e1.printStackTrace();
        }

        Log.d(TAG, " resp obj = " + resultObj);

        return resultObj;
    }

    /**
     * 异步执行网络请求类
     */
    private class BackgroundTask extends AsyncTask<BaseRequest, Void, Object> {

        public BackgroundTask(String tag) {
            taskTag = tag;
        }

        private String taskTag;

        private BaseRequest param;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callBack != null) {
                callBack.doPreRequest();
            }
        }

        @Override
        protected Object doInBackground(BaseRequest... params) {
            Object obj = null;
            // Only params[0] is used; any further requests passed to execute are ignored.
            if (!isCancelled() && !mExitTasksEarly) {
                param = params[0];

                // Holding netLock means two tasks from the same NetWorker never run process at
                // once, even on a parallel executor.
                synchronized (netLock) {
                    try {
                        Log.d(taskTag, "before network cmd - ");
                        obj = process(param);
                        Log.d(taskTag, "after network cmd - ");
                    } catch (Exception e) {
                        return null;
                    }
                }
                if (!isCancelled() && !mExitTasksEarly) {
                    return obj;
                } else {
                    return null;
                }
            } else {
                return null;
            }

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Reports cancelled if the exit flag is set by now, even when result already holds a
            // valid response.
            boolean flagIsCancelled = isCancelled() || mExitTasksEarly;
            if (callBack != null) {
                callBack.doPostRequest(taskTag, flagIsCancelled, result);
            }
        }

    }

}
