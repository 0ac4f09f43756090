package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

/**
 * 附件表.
 *
 */

public interface AttachmentColumn extends MoImContent {
    /** 表名. */
    public final String TEAMS_TABLE = "attachements";
    /** 附件 Uri. */
    public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/attachement");
    /** 消息ID. */
    public final String MESSAGE_ID = "_message_id";
    /** 账户ID. */
    public final String ACCOUNT_ID = "_account_id";
    /** 本地路径. */
    public final String LOCAL_PATH = "_local_path";
    /** 远程路径. */
    public final String NET_URL = "_NET_URL";
    /** 下载状态. */
    public final String DOWNLOAD_STATUS = "_download_status";
    /** 上传状态. */
    public final String UPLOAD_STATUS = "_upload_status";
    /** 下载中. */
    public final int DOWNLOAD_STATUS_DOING = 0;

    /** 下载失败. */
    public final int DOWNLOAD_STATUS_FAILED = 1;

    /** 下载成功. */
    public final int DOWNLOAD_STATUS_SUCCESSFUL = 2;

    /** 上传中. */
    public final int UPLOAD_STATUS_DOING = 0;

    /** 上传失败. */
    public final int UPLOAD_STATUS_FAILED = 1;

    /** 上传成功. */
    public final int UPLOAD_STATUS_SUCCESSFUL = 2;
}
