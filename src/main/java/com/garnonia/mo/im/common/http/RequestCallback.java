package com.garnonia.mo.im.common.http;

/**
 * 请求回调接口.
 * 
 */
public interface RequestCallback {

    /**
     * 进度回调函数.
     * 
     * @param currentLength
     *            已传输大小.
     * @param totalLength
     *            文件大小.
     */
    public void onProgress(long currentLength, long totalLength);

    /**
     * 结束回调函数.
     * 
     * @param request
     *            发生状态改变的Request
     * @param outputFilePath
     *            文件实际存储路径.
     */
    public void onFinish(HttpRequest request, String outputFilePath);

    /**
     * 错误回调函数.
     * 
     * @param request
     *            发生错误的Request.
     * @param e
     *            错误码.
     */
    public void onError(HttpRequest request, Event e);

    /**
     * 处理系统事件.
     * <p>
     * 以下事件可被处理:
     * <ul>
     * <li>{@link Event#downloadFileAlreadyExist}
     * </ul>
     * <p>
     * 不被处理的事件则采用默认处理方式:
     * <ul>
     * <li>{@link Event#downloadFileAlreadyExist} 则替换已存在的文件.
     * </ul>
     * 
     * @param e
     *            事件.
     * @return 事件对应策略.
     */
    public Action onHandleEvent(Event e);

    /**
     * 一个简单的请求回调类， 对回调接口的空实现.
     */
    public static class SimpleRequestCallback implements RequestCallback {

        /**
         * Empty methods let callers override only what they need. totalLength comes from
         * Content-Length and may be -1 when it is unknown.
         */
        @Override
        public void onProgress(long currentLength, long totalLength) {
            // nothing
        }

        /**
         * outputFilePath is the actual saved path, which differs from the requested one after a
         * rename.
         */
        @Override
        public void onFinish(HttpRequest request, String outputFilePath) {

        }

        @Override
        public void onError(HttpRequest request, Event e) {
            // nothing
        }

        @Override
        public Action onHandleEvent(Event e) {
            // Null means no choice, and FileDownloadThread then deletes the existing file.
            return null;
        }

    }

}
