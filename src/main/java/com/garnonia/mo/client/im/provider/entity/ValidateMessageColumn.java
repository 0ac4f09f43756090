/*
 * Fixes the provider URI, the table and the column names for invitation notices, plus the integer
 * codes stored in the status, type and visible columns. Status 0 means waiting for the other side,
 * 1 waiting for me, 2 added and 3 rejected; type is 0 for a friend request and 1 for a group
 * request. The visible flags carry no public modifier, but as interface fields they are still
 * public static final.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

/**
 * 好友邀请通知/群邀请通知的消息
 * 
 */
public interface ValidateMessageColumn extends MoImContent {
    public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/validate_message");

    public static final String TABLE_NAME = "vilidate_messages";

    // 消息接收方
    public static final String TO = "_to";

    // 接收来源
    public static final String FROM = "_from";

    // 账号id
    public static final String ACCOUNT_ID = "_account_id";

    // 通知状态
    public static final String STATUS = "_status";

    // 通知类型（加好友/加群）
    public static final String TYPE = "_type";

    // 是否可见
    public static final String VISIBLE = "_visible";

    /**
     * Time of the last change to the notice, copied unchanged by ValidateMessage.
     */
    public static final String LAST_MODIFICATION = "_last_modification";
    
    /**
     * Remark name stored with the notice and copied both ways by ValidateMessage.
     */
    public static final String REMARK_NAME = "_remark_name";

    /************************************
     * STATUS
     ************************************/
    // 等待我验证
    public static final int STATUS_WAIT_ME_VALIDATE = 1;
    // 等待对方验证
    public static final int STATUS_WAIT_FRIEND_VALIDATE = 0;
    // 添加成功
    public static final int STATUS_ADD_FRIEND_SUCCESSFUL = 2;
    // 对方拒绝请求
    public static final int STATUS_FRIEND_REJECT = 3;

    /************************************
     * TYPE
     ************************************/
    // 好友请求
    public static final int TYPE_ADD_FRIEND = 0;

    // 申请加群请求
    public static final int TYPE_ADD_GROUP = 1;

    /************************************
     * VISIBLE
     ************************************/
    // unvisible
    final static int FLAG_UNVISIBLE = 0;

    // visible
    final static int FLAG_VISIBLE = 1;

}
