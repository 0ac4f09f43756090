/*
 * Column names and URIs for the groups table in the com.garnonia.mo.client.ims provider, covering
 * room id, name, avatar URL, password, notify switch, group type and the pin-to-top flag.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface GroupColumn  extends MoImContent{
	public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/group");
	/**
	 * A separate path from CONTENT_URI, for observers of group changes.
	 */
	public static final Uri NOTIFY_URI = Uri.parse("content://com.garnonia.mo.client.ims/group_nofity");
	public static final String TABLE_NAME = "groups";

	public static final String ACCOUNT_ID = "_account_id";

	/** <P>Type: TEXT</P> 聊天室ID*/
	public static final String MUC_ID = "_muc_id";
	
	/** 群名称 */
	public static final String MUC_NAME = "_muc_name";
	
	/** 群头像Url */
	public static final String MUC_ALBUM_URL = "_muc_album_url";
	
	/** 群密码 */
	public static final String ROOM_PASSWORD = "_room_password";
	
	/** 新消息提醒开关 */
	public final static String NOTIFY_SWITCH = "_notify_switch";
	
	/** 群类型 */
	public static final String GROUP_TYPE = "_group_type";
	
	/** 置顶 */
	public static final String SET_TOP = "_set_top";

}
