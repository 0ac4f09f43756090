package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface GroupMemberColumn extends MoImContent {
	public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/group_member");
	public static final String TABLE_NAME = "group_members";

	/**
	 * Member JIDs are stored under "_muc_jid", not "_jid" as in the contact and account tables.
	 */
	public static final String ACCOUNT_ID = "_account_id";

	/** <P>Type: TEXT</P> */
	public static final String MUC_ID = "_muc_id";

	/**
	 * <P>
	 * Type: TEXT
	 * </P>
	 * mucJid
	 */
	public static final String JID = "_muc_jid";

	/**
	 * <P>
	 * Type: TEXT
	 * </P>
	 * 昵称
	 */
	public static final String NICK_NAME = "_nick_name";

	/**
	 * Changing any of these string values changes which column is read and written.
	 */
	public static final String ALBUM_URL = "_album_url";

	/**
	 * <P>
	 * Type: TEXT
	 * </P>
	 * 用户类型
	 */
	public static final String USER_TYPE = "_user_type";

	/**
	 * <P>
	 * Type: TEXT
	 * </P>
	 * 角色
	 */
	public static final String ROLE = "_role";

	public static final String LAST_UPDATE = "_last_update";

}
