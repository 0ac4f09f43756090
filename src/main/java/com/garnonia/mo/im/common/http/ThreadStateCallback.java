/*
 * Lets a worker tell the manager that its request has finished, freeing that request for
 * resending.
 */
package com.garnonia.mo.im.common.http;

public interface ThreadStateCallback {

    /**
     * 通知Manager线程结束.
     * 
     * @param request
     *            Request对象.
     */
    public void onThreadWorkStop(HttpRequest request);

}
