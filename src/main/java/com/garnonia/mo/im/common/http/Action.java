/*
 * Choices a callback returns when a download's target file already exists: report an error,
 * replace it, or rename.
 */
package com.garnonia.mo.im.common.http;

public enum Action {

    /**
     * 当下载的文件已存在,直接回调错误.
     */
    reportErrorWhenDownloadFileAlreadyExist,

    /**
     * 当下载的文件已存在时, 删除旧文件.
     */
    replaceWhenDownloadFileAlreadyExist,

    /**
     * 当下载的文件已经存在时,使用其它文件名保存下载内容.
     */
    renameWhenDownloadFileAlreadyExist,

}
