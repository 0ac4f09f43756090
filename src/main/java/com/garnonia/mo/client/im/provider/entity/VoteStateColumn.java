/*
 * Names the read-flag table, its content URI, the URI signalled after flags are marked read, and
 * its two columns.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface VoteStateColumn extends MoImContent {

	public static final String TABLE_NAME = "vote_states";
	public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/" + TABLE_NAME);
	public static final Uri NOTIFY_READED_URI = Uri.parse("content://com.garnonia.mo.client.ims/vote_states_notify_readed");
	public static final String VOTE_ID = "_vote_id";
	public static final String READED = "_readed";
	
}
