/*
 * Holds the chat type codes and argument keys shared by the chat activities and fragments, as
 * intent extras and as fragment arguments.
 */
package com.garnonia.mo.client.im.ui;

public interface Chat {
	//无类型
	public static final int TYPE_NONE = 0;
	//普通联系人
	public static final int TYPE_CONTACT = 1;
	//普通公众帐号
	public static final int TYPE_PUBLIC_ACCOUNT = 2;
	//默认群组
	public static final int TYPE_GROUP = 3;
	//名片
	public static final int TYPE_VCARD=4;
	
	/**
	 * The activities read these keys and finish when the account id, jid or type is missing.
	 */
	public static final String ARG_ACCOUNT_ID = "arg_account_id";
	
	public static final String ARG_USER_JID = "arg_user_jid";
	
	public static final String ARG_USER_TYPE = "arg_user_type";
	
	public static final String ARG_GROUP_NAME = "arg_group_name";
	
	public static final String ARG_MESSAGE="arg_message";
	
	public static final String ARG_MY_JID = "arg_my_jid";
	
	public static final String ARG_GOTO_SESSION="arg_goto_session";
}
