/*
 * Column names, URIs and status codes for the stored chat-message table. Each row holds display
 * data, such as content, the SNIPPET preview text and the read flag, alongside protocol fields
 * such as MSG_ID, MSG_PROTO, MSG_CONTENT_TYPE and MSG_TYPE. The send and receive state in _states
 * is one of five codes, 0 to 4.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

/**
 * 类说明： 消息list
 */
public interface MessageColumn  extends MoImContent{
	/**
	 * Data rows live under this URI, while NOTIFY_URI below is a separate path for change
	 * observers.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/message");
	public static final Uri NOTIFY_URI = Uri.parse("content://com.garnonia.mo.client.ims/message_notify");
	public static final String TABLE_NAME = "messages";

	/**
	 * Ties each message row to an account, next to the OWNER_JID and THREAD_ID columns.
	 */
	public static final String ACCOUNT_ID = "_account_id";

	/** <P>Type: TEXT</P> */
	public static final String OWNER_JID = "_owner_jid";

	/** <P>Type: TEXT</P> */
	public static final String THREAD_ID = "_thread_id";

	/** <P>Type: TEXT</P> */
	public static final String PACKET_ID = "_packet_id";
	/** <P>Type: TEXT</P> */
	public static final String SUBJECT = "_subject";
	/** <P>Type: TEXT</P> */
	public static final String FROM = "_from";
	/** <P>Type: TEXT</P> */
	public static final String SENDER_NICKNAME = "_sender_nickname";
	/** <P>Type: TEXT</P> */
	public static final String TO = "_to";
	/** <P>Type: TEXT</P> */
	public static final String CONTENT = "_content";
	/** <P>Type: TEXT</P> */
	public static final String SNIPPET = "_snippet";

	/** 未读、已读 INTEGER */
	public static final String FLAG_READ_STATUS = "_flag_read";
	/**
	 * Values for FLAG_READ_STATUS: a row is unread while it holds 0 and read once it holds 1.
	 */
	public static final int FLAG_UNREAD = 0;
	public static final int FLAG_READED = 1;
	
	/** 发送状态 */
	public static final String STATES = "_states";
	//是否正在发送    0
	public static final int STATES_SENDING = 0;
	//是否发送失败    1
	public static final int STATES_SEND_FAILED = 1;
	//是否发送成功    2
	public static final int STATES_SEND_SUCCESSFUL = 2;
	//是否自己发等待服务器回执     3
	public static final int STATES_SEND_WIAT_RECIPT = 3;
	//是否是接收的    4
	public static final int STATES_RECEIVE = 4;
	
	/** INTEGER 图片，语音上传状态 **/
	public static final String UPLOAD_STATUS = "_upload_status";

	/** INTEGER 图片，语音下载状态 **/
	public static final String DOWNLOAD_STATUS = "_download_status";
	
	/** <P>Type: TEXT</P>  接受消息时间 */
	public static final String RECEIVE_TIME = "_receive_time";
	
	/** 消息发送时间 */
	public static final String MSG_CREATE_TIMESTAMP = "_msg_create_time_stamp";
	
	/** 唯一标示 */
	public static final String MSG_ID = "_msd_id";
	
	/** 消息协议 */
	public static final String MSG_PROTO = "_msg_proto";
	
	/** 发送方 */
	public static final String MSG_FROM = "_msg_from";
	
	/** 接收方 */
	public static final String MSG_TO = "_msg_to";
	
	/** 发送者uid */
	public static final String MSG_SENDER_UID = "_msg_sender_uid";
	
	/** 消息内容类型 */
	public static final String MSG_CONTENT_TYPE = "_msg_content_type";
	
	/** 消息状态 */
	public static final String MSG_STATE = "_msg_state";
	
	/** 消息持续时间 */
	public static final String MSG_TOTAL_TIME = "_msg_totalTime";
	
	/** 消息类型（单聊还是群聊） */
	public static final String MSG_TYPE = "_msg_type";
	
	/** 本地存储路径(音视频/图片) */
	public static final String LOCAL_PATH = "_local_path";



}
