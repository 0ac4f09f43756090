/*
 * Defines the int message codes used across the IM client, plus a helper that names them for logs.
 * The codes fall into bands. 0 to 6 are client control: status, disconnect, heartbeat, reconnect
 * and listener registration. 100 is the account-id query, and 1000 to 1006 are events received
 * from the protocol layer. 2000 to 2024 are operations such as sending, syncing, and roster, group
 * or profile work. Implementing classes such as ImWakeLock use the constants without
 * qualification.
 */
package com.garnonia.mo.client.im;

/**
 * Fields are implicitly public, static and final. The 2000 band is chained, each code being the
 * previous one plus one. Inserting a code in the middle therefore shifts every later value, and
 * anything that stores or compares the raw numbers must change with it.
 */
public interface MessageHandler {

    /**
     * Holds no state and is used only to turn codes into readable text.
     */
    final static class Convert {
        /**
         * Returns the constant's name for a code. A switch cannot have two equal case labels, so
         * giving two listed constants the same value stops this class from compiling.
         */
        public static String convert2String(int what) {
            switch (what) {
            // common message start
                case MSG_SEND_MESSAGE:
                    // The chain starts at MSG_SEND_MESSAGE = 2000. For example, MSG_FETCH_FRIENDS
                    // is 2002 and MSG_QUIT_GROUP is 2013.
                    return "MSG_SEND_MESSAGE";
                case MSG_SYNC_MESSAGE:
                    return "MSG_SYNC_MESSAGE";
                case MSG_FETCH_FRIENDS:
                    return "MSG_FETCH_FRIENDS";
                case MSG_SAVE_FRIENDS:
                    return "MSG_SAVE_FRIENDS";
                case MSG_FETCH_PUBLIC_ACCOUNT:
                    return "MSG_FETCH_PUBLIC_ACCOUNT";
                case MSG_SAVE_PUBLIC_ACCOUNT:
                    return "MSG_SAVE_PUBLIC_ACCOUNT";
                case MSG_UPDATE_ROSTER:
                    return "MSG_UPDATE_ROSTER";
                case MSG_ADD_FRIEND:
                    return "MSG_ADD_FRIEND";
                case MSG_REMOVE_FRIEND:
                    return "MSG_REMOVE_FRIEND";
                case MSG_ACCEPTE_SUBSCRIBE:
                    return "MSG_ACCEPTE_SUBSCRIBE";
                case MSG_FETCH_GROUPS:
                    return "MSG_FETCH_GROUPS";
                case MSG_SAVE_GROUPS:
                    return "MSG_SAVE_GROUPS";
                case MSG_ACCEPTE_GROUP_INVITE:
                    return "MSG_ACCEPTE_GROUP_INVITE";
                case MSG_QUIT_GROUP:
                    return "MSG_QUIT_GROUP";
                case MSG_FETCH_USER_DETAIL:
                    return "MSG_FETCH_USER_DETAIL";
                case MSG_SAVE_USER_DETAIL:
                    return "MSG_SAVE_USER_DETAIL";
                case MSG_SAVE_GROUP_MEMBER:
                    return "MSG_SAVE_GROUP_MEMBER";
                case MSG_FETCH_UPLOAD_TOKEN:
                    return "MSG_FETCH_UPLOAD_TOKEN";
                case MSG_FETCH_MY_DETAIL:
                    return "MSG_FETCH_MY_DETAIL";
                case MSG_SAVE_MY_DETAIL:
                    return "MSG_SAVE_MY_DETAIL";
                case MSG_FETCH_GROUP_MEMEBERS:
                    return "MSG_FETCH_GROUP_MEMEBERS";
                case MSG_DELETE_CONTACT:
                    return "MSG_DELETE_CONTACT";
                case MSG_SAVE_ADD_FROM_CONTACT:
                    return "MSG_SAVE_ADD_FROM_CONTACT";
                case MSG_SAVE_ADD_BOTH_CONTACT:
                    return "MSG_SAVE_ADD_BOTH_CONTACT";
                case MSG_SEND_GROUP_MESSAGE_SWITCH_ON:
                    // MSG_SEND_GROUP_MESSAGE_SWITCH_ON = 2024 is the last link; a new chained code
                    // would follow it as +1 and needs its own case here to log by name.
                    return "MSG_SEND_GROUP_MESSAGE_SWITCH_ON";
                // common message end

                // im client message start
                case MSG_DISCONNECT:
                    // Client control codes start at MSG_STATUS_CHANGE = 0; MSG_HEART is 2 and also
                    // serves as the heartbeat wake-lock id in ImWakeLock.
                    return "MSG_DISCONNECT";
                case MSG_HEART_TIMEOUT:
                    return "MSG_HEART_TIMEOUT";
                case MSG_HEART:
                    return "MSG_HEART";
                case MSG_RECONNECT:
                    return "MSG_RECONNECT";
                case MSG_STATUS_CHANGE:
                    return "MSG_STATUS_CHANGE";
                case MSG_ADD_COMMON_LISTENER:
                    return "MSG_ADD_COMMON_LISTENER";
                case MSG_REMOVE_COMMON_LISTENER:
                    return "MSG_REMOVE_COMMON_LISTENER";
                case MSG_QUERY_ACOUNT_ID:
                    // MSG_QUERY_ACOUNT_ID stands alone at 100, between the control band and the
                    // protocol band.
                    return "MSG_QUERY_ACOUNT_ID";
                // im client message end

                // im protocol message start
                case MSG_ON_CHAT_MESSAGE:
                    // Incoming protocol events run from MSG_ON_CHAT_MESSAGE = 1000 to
                    // MSG_ON_NOTIFY_MESSAGE = 1006.
                    return "MSG_ON_CHAT_MESSAGE";
                case MSG_ON_RECIPT_MESSAGE:
                    return "MSG_ON_RECIPT_MESSAGE";
                case MSG_ON_SUBSCRIBE:
                    return "MSG_ON_SUBSCRIBE";
                case MSG_ON_SUBSCRIBED:
                    return "MSG_ON_SUBSCRIBED";
                case MSG_ON_GROUP_INVITE:
                    return "MSG_ON_GROUP_INVITE";
                case MSG_ON_CHAT_GROUP_MESSAGE:
                    return "MSG_ON_CHAT_GROUP_MESSAGE";
                case MSG_ON_NOTIFY_MESSAGE:
                    return "MSG_ON_NOTIFY_MESSAGE";
                // im protocol message end
                default:
                    // A code with no listed constant, such as 99, comes back as "NO_MESSAGE_ID_99"
                    // instead of failing, so an unlisted code is still logged, but only by number.
                    return "NO_MESSAGE_ID_" + what;
            }
        }
    }

    /**
     * 状态变化事件
     */
    static final int MSG_STATUS_CHANGE = 0;

    /**
     * 执行断开连接事件
     */
    static final int MSG_DISCONNECT = 1;
    /**
     * 心跳事件
     */
    static final int MSG_HEART = 2;
    /**
     * 心跳超时事件
     */
    static final int MSG_HEART_TIMEOUT = 3;
    /**
     * 断开重连事件
     */
    static final int MSG_RECONNECT = 4;
    /**
     * 添加普通消息异步回调listener
     */
    static final int MSG_ADD_COMMON_LISTENER = 5;
    /**
     * 删除普通消息异步回调listener
     */
    static final int MSG_REMOVE_COMMON_LISTENER = 6;
    /**
     * 获取account id
     */
    static final int MSG_QUERY_ACOUNT_ID = 100;

    /**
     * 接收到普通消息
     */
    static final int MSG_ON_CHAT_MESSAGE = 1000;
    /**
     * 接收到消息回执
     */
    static final int MSG_ON_RECIPT_MESSAGE = 1001;
    /**
     * 接收到订阅请求
     */
    static final int MSG_ON_SUBSCRIBE = 1002;
    /**
     * 接收到订阅结果
     */
    static final int MSG_ON_SUBSCRIBED = 1003;
    /**
     * 收到群邀请
     */
    static final int MSG_ON_GROUP_INVITE = 1004;
    /**
     * 收到普通群消息
     */
    static final int MSG_ON_CHAT_GROUP_MESSAGE = 1005;
    /**
     * 收到通知消息
     */
    static final int MSG_ON_NOTIFY_MESSAGE = 1006;

    /**
     * 发送一条消息
     */
    static final int MSG_SEND_MESSAGE = 2000;
    /**
     * 消息同步
     */
    static final int MSG_SYNC_MESSAGE = MSG_SEND_MESSAGE + 1;
    /**
     * 异步读取检查更新好友
     */
    static final int MSG_FETCH_FRIENDS = MSG_SYNC_MESSAGE + 1;
    /**
     * 将好友保存到本地数据库
     */
    static final int MSG_SAVE_FRIENDS = MSG_FETCH_FRIENDS + 1;
    /**
     * 异步读取公众号
     */
    static final int MSG_FETCH_PUBLIC_ACCOUNT = MSG_SAVE_FRIENDS + 1;
    /**
     * 将公众号列表持久化到数据库
     */
    static final int MSG_SAVE_PUBLIC_ACCOUNT = MSG_FETCH_PUBLIC_ACCOUNT + 1;
    /**
     * 数据刷新
     */
    static final int MSG_UPDATE_ROSTER = MSG_SAVE_PUBLIC_ACCOUNT + 1;
    /**
     * 添加好友
     */
    static final int MSG_ADD_FRIEND = MSG_UPDATE_ROSTER + 1;
    /**
     * 删除好友
     */
    static final int MSG_REMOVE_FRIEND = MSG_ADD_FRIEND + 1;
    /**
     * 同意好友申请
     */
    static final int MSG_ACCEPTE_SUBSCRIBE = MSG_REMOVE_FRIEND + 1;
    /**
     * 异步获取群列表
     */
    static final int MSG_FETCH_GROUPS = MSG_ACCEPTE_SUBSCRIBE + 1;
    /**
     * 将群持久化到数据库
     */
    static final int MSG_SAVE_GROUPS = MSG_FETCH_GROUPS + 1;
    /**
     * 同意群邀请
     */
    static final int MSG_ACCEPTE_GROUP_INVITE = MSG_SAVE_GROUPS + 1;
    /**
     * 退群
     */
    static final int MSG_QUIT_GROUP = MSG_ACCEPTE_GROUP_INVITE + 1;
    /**
     * 获取联系人，群成员详细
     */
    static final int MSG_FETCH_USER_DETAIL = MSG_QUIT_GROUP + 1;
    /**
     * 持久化联系人详细，群成员详细
     */
    static final int MSG_SAVE_USER_DETAIL = MSG_FETCH_USER_DETAIL + 1;
    /**
     * 持久化群成员表信息
     */
    final static int MSG_SAVE_GROUP_MEMBER = MSG_SAVE_USER_DETAIL + 1;
    /**
     * 获取快存的上传认证token
     */
    final static int MSG_FETCH_UPLOAD_TOKEN = MSG_SAVE_GROUP_MEMBER + 1;
    /**
     * 获取当前用户的信息
     */
    final static int MSG_FETCH_MY_DETAIL = MSG_FETCH_UPLOAD_TOKEN + 1;
    /**
     * 持久化当前用户的信息
     */
    final static int MSG_SAVE_MY_DETAIL = MSG_FETCH_MY_DETAIL + 1;
    /**
     * 获取群成员
     */
    final static int MSG_FETCH_GROUP_MEMEBERS = MSG_SAVE_MY_DETAIL + 1;
    /**
     * 从通讯录中删除好友
     */
    final static int MSG_DELETE_CONTACT = MSG_FETCH_GROUP_MEMEBERS + 1;
    /**
     * 保存单向加人
     */
    final static int MSG_SAVE_ADD_FROM_CONTACT = MSG_DELETE_CONTACT + 1;
    /**
     * 保存双向加人
     */
    final static int MSG_SAVE_ADD_BOTH_CONTACT = MSG_SAVE_ADD_FROM_CONTACT + 1;
    /**
     * 给服务器发送一条开启群消息的推送
     */
    final static int MSG_SEND_GROUP_MESSAGE_SWITCH_ON = MSG_SAVE_ADD_BOTH_CONTACT + 1;
}
