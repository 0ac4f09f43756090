/*
 * Base for the workers the manager runs on its pool. Subclasses do the transfer in run, get a
 * fresh HTTP client with the timeouts set here, and call notifyWorkStop when done so the manager
 * releases the request.
 */
package com.garnonia.mo.im.common.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络处理线程.
 * 
 */
public abstract class HttpWorkThread extends Thread {

    public static final String TAG = "Im";

    /**
     * 连接获取超时.
     */
    public static final int CONNECTION_TIMEOUT = 20000;

    /**
     * HTTP 延时.
     */
    public static final int SO_TIMEOUT = 60000;

    private ThreadStateCallback stateCallback;

    protected HttpWorkThread() {
        // do noting.
    }

    /**
     * 返回网络请求处理对象.
     * 
     * @return 网络请求处理对象
     */
    protected HttpClient getHttpClient() {
        // Builds a new client on every call, with 20 s to connect and 60 s of allowed silence
        // while reading. The download thread shuts down its connection manager when finished.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClient client = new DefaultHttpClient(httpParams);
        return client;
    }

    /**
     * 设置抽象的状态回调接口.
     * 
     * @param callback
     *            抽象的状态回调接口.
     */
    public void setStateCallback(ThreadStateCallback callback) {
        stateCallback = callback;
    }

    /**
     * 通知线程处理结束.
     */
    protected void notifyWorkStop() {
        // With no callback set, the stop goes unreported and the manager keeps the request marked
        // as pending.
        if (stateCallback != null) {
            stateCallback.onThreadWorkStop(getRequest());
        }
    }

    /**
     * 获取处理中的请求.
     * 
     * @return 正在处理的请求.
     */
    public abstract HttpRequest getRequest();

}
