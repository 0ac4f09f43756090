/*
 * Keeps a per-vote read flag in its own table, keyed by vote id and separate from the vote rows.
 * The bulk helpers mark flags read by selecting vote ids from the votes table by group or creator
 * in an SQL subquery. Each update then signals NOTIFY_READED_URI so observers refresh. hasUnreaded
 * counts unread flags for a group's votes whose status is "0".
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class VoteState implements VoteStateColumn {
	public String voteId;
	public boolean readed;
	
	@Override
	public Uri getUri() {
		return CONTENT_URI;
	}

	@Override
	public void save(Context context) {
		ContentValues values = toValues();
		context.getContentResolver().insert(CONTENT_URI, values);
	}

	@Override
	public void delete(Context context) {
		String where = VOTE_ID + "=?";
		String[] selectionArgs = new String[]{ voteId };
		context.getContentResolver().delete(getUri(), where, selectionArgs);
	}

	@Override
	public void restore(Cursor cursor) {
		voteId = cursor.getString(cursor.getColumnIndex(VOTE_ID));
		// Only the stored integer 1 reads as true; any other value, including 0, reads as false.
		readed = (cursor.getInt(cursor.getColumnIndex(READED))  == 1);
	}

	@Override
	public ContentValues toValues() {
		ContentValues values = new ContentValues();
		values.put(VOTE_ID, voteId);
		values.put(READED, readed ? 1 : 0);
		return values;
	}
	
	public static void updateGroupReaded(Context context, String groupJid){
		// Builds "_vote_id in (select _vote_id from votes where _group_jid=?)", so only flags
		// whose vote belongs to the group change; votes without a flag row get none created here.
		StringBuilder where = new StringBuilder();
		where.append(VOTE_ID);
		where.append(" in (select ").append(VOTE_ID).append(" from ");
		where.append(VoteColumn.TABLE_NAME);
		where.append(" where ");
		where.append(VoteColumn.GROUP_JID).append("=?)");
		String[] selectionArgs = new String[]{ groupJid };
		ContentValues values = new ContentValues();
		values.put(VoteStateColumn.READED, 1);
		context.getContentResolver().update(VoteStateColumn.CONTENT_URI, values, where.toString(), selectionArgs);
		context.getContentResolver().notifyChange(NOTIFY_READED_URI, null);
	}
	
	/**
	 * Same subquery keyed on the creator uid, which must match the case stored in the votes table.
	 */
	public static void updateMyReaded(Context context, String uid){
		StringBuilder where = new StringBuilder();
		where.append(VOTE_ID);
		where.append(" in (select ").append(VOTE_ID).append(" from ");
		where.append(VoteColumn.TABLE_NAME);
		where.append(" where ");
		where.append(VoteColumn.CREATER_UID).append("=?)");
		String[] selectionArgs = new String[]{ uid };
		ContentValues values = new ContentValues();
		values.put(VoteStateColumn.READED, 1);
		context.getContentResolver().update(VoteStateColumn.CONTENT_URI, values, where.toString(), selectionArgs);
		context.getContentResolver().notifyChange(NOTIFY_READED_URI, null);
	}
	
	public static void updateReaded(Context context, String voteId){
		String where = VOTE_ID + "=?";
		String[] selectionArgs = new String[]{ voteId };
		ContentValues values = new ContentValues();
		values.put(VoteStateColumn.READED, 1);
		context.getContentResolver().update(VoteStateColumn.CONTENT_URI, values, where, selectionArgs);
		context.getContentResolver().notifyChange(NOTIFY_READED_URI, null);
	}
	
	public static boolean hasUnreaded(Context context, String groupJid) {
		Cursor cursor = null;
		try {
			// Counts rows in the flag table, so a vote with no flag row never counts as unread;
			// e.g. a group with two status "0" votes, one flagged 1 and one flagged 0, gives a
			// count of 1 and returns true.
			StringBuilder where = new StringBuilder();
			where.append(VOTE_ID);
			where.append(" in (select ").append(VOTE_ID).append(" from ");
			where.append(VoteColumn.TABLE_NAME);
			where.append(" where ");
			where.append(VoteColumn.GROUP_JID).append("=? and ");
			where.append(VoteColumn.STATUS).append("=?)");
			where.append(" and ").append(VoteStateColumn.READED).append("!=?");
			String[] selectionArgs = new String[]{ groupJid, "0", "1" };
			String[] projection = new String[]{ "count(*)" };
			cursor = context.getContentResolver().query(VoteStateColumn.CONTENT_URI, projection, where.toString(),
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0) > 0;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

}
