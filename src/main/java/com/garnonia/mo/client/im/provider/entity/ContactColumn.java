/*
 * Column names, URIs and type codes for the contacts table in the com.garnonia.mo.client.ims
 * provider. TYPE_CONTACT (0), TYPE_ROOM (1) and TYPE_TALK (2) pick the display-name rule: remark
 * name first for contacts, group nickname for rooms, and group nickname first in the chat list.
 * NOTIFY_URI and NOTIFY_MY_SELF_URI are observation URIs apart from CONTENT_URI, one for changes
 * to other contacts and one for the user's own profile.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface ContactColumn  extends MoImContent{
	/**
	 * Contact rows live under path "contact" of authority com.garnonia.mo.client.ims.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/contact");
	
	/** 好友，昵称有备注名称优先使用备注名称显示 */
	public final static int TYPE_CONTACT = 0;
	
	/** 群组，都使用群昵称显示 */
	public final static int TYPE_ROOM = 1;
	
	/** 聊天列表，昵称有群昵称优先使用群昵称显示 */
	public final static int TYPE_TALK = 2;
	
	/** 好友信息监听 */
	public static final Uri NOTIFY_URI = Uri.parse("content://com.garnonia.mo.client.ims/contact_nofify");
	/** 自己好友信息监听 */
	public static final Uri NOTIFY_MY_SELF_URI = Uri.parse("content://com.garnonia.mo.client.ims/contact__myself_nofify");

	/**
	 * The physical table name differs from the "contact" path segment in CONTENT_URI.
	 */
	public static final String TABLE_NAME = "contacts";

	public static final String ACCOUNT_ID = "_account_id";
	/** <P>Type: TEXT</P> */
	public static final String JID = "_jid";

	/** <P>Type: TEXT</P> */
	public static final String USER_NAME = "_user_name";
	
	/** 心号 */
	public static final String HEART_ID = "_heart_id";
	
	/** 是否开启新消息提醒 */
	public static final String NOTIFY_SWITCH = "_notify_switch";
	
	/** <P>Type: TEXT</P> */
	public static final String REAL_NAME = "_real_name";
	
	/** <P>Type: TEXT</P> */
	public static final String NICK_NAME = "_nick_name";

	public static final String SEX = "_sex";

	public static final String SIGNATURE = "_signature";

	public static final String MOBILE_PHONE = "_mobile_phone";

	public static final String EMAIL = "_email";

	public static final String REGION = "_region";

	/** <P>Type: TEXT</P> */
	public static final String CUSTOM_ID = "_customid";

	/** 头像 */
	public static final String IMAGE_URL = "_image_url";
	
	/** 备注名称 */
	public static final String REMARK_NAME = "_remark_name";

	/** <P>Type: TEXT</P> */
	public static final String USER_TPYE = "_user_tpye";

	/** <P>Type: TEXT</P> */
	public static final String TEAM_NAME = "_team_name";

	/** <P>Type: TEXT</P> */
	public static final String PINYIN = "_pinyin";

	/**
	 * <P>
	 * Type: TEXT
	 * </P>
	 * 订阅状态 （0：订阅，1：临时订阅，2：退订）
	 */
	public static final String SUBSCRIPTION = "_subscription";

	/**
	 * Stored as a number alongside the text columns above.
	 */
	public static final String LAST_MODIFICATION = "_last_modification";

}
