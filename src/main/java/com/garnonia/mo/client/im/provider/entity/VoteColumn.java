/*
 * Names the votes table, its content URI, a separate notify URI for per-group change signals, and
 * the columns that Vote reads and writes.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface VoteColumn extends MoImContent {
	
	public static final String TABLE_NAME = "votes";
	public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/" + TABLE_NAME);
	public static final Uri NOTIFY_URI = Uri.parse("content://com.garnonia.mo.client.ims/votes_notify");
	public static final String GROUP_JID = "_group_jid";
	/**
	 * Must stay equal to VoteStateColumn.VOTE_ID, because VoteState's subqueries use that constant
	 * to select this column from the votes table.
	 */
	public static final String VOTE_ID = "_vote_id";
	public static final String CREATER_UID = "_creater_uid";
	public static final String CREATER_DEPT = "_creater_dept";
	public static final String CREATER_NAME = "_creater_name";
	public static final String CREATE_TIME = "_creater_time";
	public static final String CONTENT = "_content";
	public static final String STATUS = "_status";
	public static final String LAST_MODIFICATION = "_last_modification";
}
