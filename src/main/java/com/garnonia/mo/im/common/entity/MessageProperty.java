/*
 * Gathers shared keys and codes for message records: string keys naming message fields, integer
 * codes for content type and state, and string codes for message type and direction.
 */
package com.garnonia.mo.im.common.entity;

/**
 * 消息及其实体属性..
 */
public interface MessageProperty {

	/**
	 * 消息发送者...
	 */
	public static final String FROM = "msgFrom";

	/**
	 * 消息接受者...
	 */
	public static final String TO = "msgTo";

	/**
	 * 消息发送者标识....
	 */
	public static final String SENDER_UID = "senderUid";

	/**
	 * 消息类型.
	 */
	public static final String TYPE = "msgType";

	/**
	 * 消息内容类型属性
	 */
	public static final String CONTENT_TYPE = "contentType";

	/**
	 * Content-type codes. The notice code is negative, and the vote and image-with-text codes lie
	 * outside the run from 0 to 7, so any range check must list them separately.
	 */
	public static final int MSG_CONTENT_TYPE_NOTICE = -1;

	public static final int MSG_CONTENT_TYPE_TEXT = 0;

	public static final int MSG_CONTENT_TYPE_IMG = 1;

	public static final int MSG_CONTENT_TYPE_VOICE = 2;

	// 视频类
	public static final int MSG_CONTENT_TYPE_VIEDO = 3;

	public static final int MSG_CONTENT_TYPE_LOCATION = 4;

	public static final int MSG_CONTENT_TYPE_VCARD = 5;

	public static final int MSG_CONTENT_TYPE_TIETU = 6;

	public static final int MSG_CONTENT_TYPE_PUBLIC = 7;

	public static final int MSG_CONTENT_TYPE_VOTE = 100;

	// 文本和图片组合消息
	public static final int MSG_CONTENT_TYPE_IMG_TEXT = 12;

	/**
	 * 消息类型：默认0
	 */
	public static final String MSG_TYPE_DEFAULT = "0";

	/**
	 * 消息类型：群组
	 */
	public static final String MSG_TYPE_GROUP = "1";

	/**
	 * 消息转发标识....
	 */
	public static final String PROTO = "msgProto";

	/**
	 * 描述消息接受方向...
	 */
	public static final String PROTO_RECEIVE = "receive";

	/**
	 * 描述消息是发送方向....
	 */
	public static final String PROTO_SEND = "send";

	/**
	 * 消息标识....
	 */
	public static final String ID = "msgId";

	/**
	 * 消息创建时间...
	 */
	public static final String CREATE_CST = "createCST";

	/**
	 * Key for a message's state field. The MSG_STATE integer codes from 0 to 3 are declared next
	 * to it.
	 */
	public static final String STATE = "state";

	public static final String TOTAL_TIME = "totalTime";
	
	/**
	 * 默认状态
	 */
	public static final int MSG_STATE_DEFAULT = 0;

	/**
	 * 消息到达
	 */
	public static final int MSG_STATE_REACHED = 1;

	/**
	 * 消息已读
	 */
	public static final int MSG_STATE_READ = 2;

	/**
	 * 消息未读
	 */
	public static final int MSG_STATE_UNREAD = 3;

}
