/*
 * Names the session table, its two views and the provider URIs that reach them, plus the column
 * names and the integer flags stored in those columns. MoSession writes and reads its booleans as
 * these 1 or 0 flags.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface SessionColumn extends MoImContent {
    public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/session");

    /**
     * queryContactSession reads this URI and expects each row to hold the session columns plus the
     * contact name, image and snippet columns.
     */
    public static final Uri CONTENT_URI_CONTACT = Uri.parse("content://com.garnonia.mo.client.ims/session_contact");

    /**
     * queryGroupSession reads this URI and expects the session columns plus the group name, album,
     * password and sender columns.
     */
    public static final Uri CONTENT_URI_GROUP = Uri.parse("content://com.garnonia.mo.client.ims/session_group");
    
    public static final String TABLE_NAME = "sessions";

    public static final String CONTACT_VIEW_NAME = "v_c_sessions";
    
    public static final String GROUP_VIEW_NAME = "v_g_sessions";
    // 会话对象地址
    public static final String JID = "_jid";
    // 未读消息个数
    public static final String UNREAD_COUNT = "_unread_count";
    // 是否置顶
    public static final String SET_TOP = "_set_top";
    // 是否可见
    public static final String VISIBLED = "_visibled";
    // 是否接收通知
    public static final String NOFITY_ENABLED = "_nofity_enabled";

    /**
     * Draft text, written and read unchanged by MoSession.
     */
    public static final String DRAFT = "_draft";
    
    /**
     * MoSession formats this for display and also copies it as the row's raw timestamp.
     */
    public static final String LAST_UPDATE_TIMEMILLIS = "_last_update";
    // 账号id
    public static final String ACCOUNT_ID = "_account_id";
    // 上次设置置顶的时间
    public static final String LAST_SET_TOP_TIME = "_last_set_top_time";
    
    /************************************
     * LOCAL CONST
     ************************************/
    // hidden
    public static final int FLAG_UNVISIBLED = 0;
    // visible
    public static final int FLAG_VISIBLED = 1;
    // notification can be arrived
    public static final int FLAG_NOFITY_ENABLED = 1;
    // notification can't be arrived
    public static final int FLAG_UN_NOFITY_ENABLED = 0;
    
}
