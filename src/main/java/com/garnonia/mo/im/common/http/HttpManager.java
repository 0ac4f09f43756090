package com.garnonia.mo.im.common.http;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * 网络管理器.
 * 
 */
public interface HttpManager {

    /**
     * 发送一个文件上传或下载请求.
     * 
     * @param request
     *            HttpRequest 请求.
     */
    public boolean send(HttpRequest request);

    /**
     * dump the HttpManager object.
     * 
     * @param prefix
     *            打印前缀.
     * @param fd
     *            FileDescriptor.
     * @param writer
     *            PrintWriter.
     * @param args
     *            参数数据.
     */
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

}
