/*
 * Outcomes passed to a request callback's onError, plus the existing-target case offered to
 * onHandleEvent to pick an Action.
 */
package com.garnonia.mo.im.common.http;

public enum Event {

    /**
     * 上传的文件不存在.
     */
    uploadFileNotExist,

    /**
     * 服务器返回内容为空.
     */
    noContentReturn,

    /**
     * 下载的文件已存在.
     */
    downloadFileAlreadyExist,

    /**
     * 上传下载过程中出现IO异常.
     */
    ioException,

    /**
     * 服务器返回错误状态码.
     */
    responseNotOK,

    /**
     * 上传下载过程中出现其它异常.
     */
    otherException,

}
