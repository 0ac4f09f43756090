/*
 * A checked exception that carries only a message describing an HTTP failure.
 */
package com.garnonia.mo.im.common.http;

/**
 * http异常.
 * 
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = -1L;

    /**
     * 构造函数，自定义异常信息.
     */
    public HttpException(String msg) {
        super(msg);
    }

}
