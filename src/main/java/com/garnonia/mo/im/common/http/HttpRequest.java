package com.garnonia.mo.im.common.http;

/**
 * 一个抽象的请求类.
 * 
 */
public abstract class HttpRequest {

    /**
     * Decides which work thread HttpManagerImpl builds for the request.
     */
    public enum Type {
        /**
         * 文件上传请求.
         */
        FileUpload,

        /**
         * 文件下载请求.
         */
        FileDownload,
    }

    /**
     * 上传下载的回调.
     */
    protected RequestCallback callback;

    /**
     * 请求服务器的URL.
     */
    protected String serverUrl;

    /**
     * 请求类型.
     */
    protected Type type;

    /**
     * 获取请求类型.
     * 
     * @return 请求类型.
     */
    public abstract Type getType();

    /**
     * 获取请求地址.
     * 
     * @return 请求地址.
     */
    public abstract String getUrl();

    /**
     * 获取文件路径.
     * 
     * @return 文件路径.
     */
    public abstract String getFilePath();

    /**
     * 获取实际文件路径.
     * 
     * @return 文件路径.
     */
    public abstract String getActualFilePath();

    /**
     * 获取回调接口.
     * 
     * @return 回调接口.
     */
    public RequestCallback getCallback() {
        return callback;
    }

    /**
     * Subclasses must define equality. HttpManagerImpl uses it to refuse duplicate requests.
     */
    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

}
