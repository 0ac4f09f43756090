/*
 * Maps one group-chat member row to and from a content provider, adding a row id, account id,
 * group id and update time to the inherited GroupMember fields. Data goes out through toValues,
 * which save and replace hand to the ContentResolver. It comes back through restore, which each
 * query helper calls once per cursor row. An id of -1 marks a member not yet stored, so save
 * inserts and delete does nothing.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garnonia.mo.im.common.entity.GroupMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoGroupMemeber extends GroupMember implements GroupMemberColumn {
	
	/**
	 * Stays -1 until an insert or restore assigns the provider row id; save and delete branch on
	 * this value.
	 */
	private long id = -1L;
	private long accountId;
	private String mucId;
	private long lastUpdateTime;
	
	public String getMucId() {
		return mucId;
	}
	public void setMucId(String mucId) {
		this.mucId = mucId;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getAccountId() {
		return accountId;
	}
	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	@Override
	public String toString() {
		return "MoGroupMemeber [id=" + id + ", accountId=" + accountId
				+ ", mucId=" + mucId + ", lastUpdateTime=" + lastUpdateTime
				+ ", jid=" + getJid() + ", nickName=" + getNickName() + "]";
	}
	@Override
	public Uri getUri() {
		// Appends the row id to CONTENT_URI, so id 42 addresses CONTENT_URI/42.
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}
	/**
	 * Updates the row at getUri when an id is known; otherwise inserts and takes the new id from
	 * the last path segment of the returned Uri, so a second save of the same object becomes an
	 * update.
	 */
	@Override
	public void save(Context context) {
		if (id != -1L) {
			// Update
			ContentValues values = toValues();
			context.getContentResolver().update(getUri(), values, null, null);
		} else {
			// Insert
			ContentValues values = toValues();
			Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
			setId(Long.parseLong(uri.getLastPathSegment()));
		}
	}
	
	/**
	 * Inserts whatever the current id is, then adopts the id from the returned Uri; whether an
	 * existing row is replaced is left to the provider.
	 */
	public void replace(Context context){
		ContentValues values = toValues();
		Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
		setId(Long.parseLong(uri.getLastPathSegment()));
	}
	
	@Override
	public void delete(Context context) {
		if (id != -1L) {
			// Delete
			context.getContentResolver().delete(getUri(), null, null);
		}
	}
	/**
	 * Reads columns by name, so cursor column order does not matter, but each named column must be
	 * present; the queries below pass a null projection.
	 */
	@Override
	public void restore(Cursor cursor) {
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setAccountId(cursor.getLong(cursor.getColumnIndex("_account_id")));
		setMucId(cursor.getString(cursor.getColumnIndex("_muc_id")));
		setJid(cursor.getString(cursor.getColumnIndex("_muc_jid")));
		setNickName(cursor.getString(cursor.getColumnIndex("_nick_name")));
		setAlbumUrl(cursor.getString(cursor.getColumnIndex("_album_url")));
		setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("_last_update")));
		setMemberRole(cursor.getString(cursor.getColumnIndex("_role")));
		setUserType(cursor.getString(cursor.getColumnIndex("_user_type")));
	}
	@Override
	public ContentValues toValues() {
		ContentValues values = new ContentValues();
		values.put("_account_id", getAccountId());
		values.put("_muc_id", getMucId());
		values.put("_muc_jid", getJid());
		values.put("_nick_name", getNickName());
		values.put("_album_url", getAlbumUrl());
		values.put("_last_update", getLastUpdateTime());
		values.put("_role", getMemberRole());
		values.put("_user_type", getUserType());
		return values;
	}
	
	/**
	 * The groupJid argument is matched against the _muc_id column; returns null when no row
	 * matches and reads only the first row if several do.
	 */
	public static MoGroupMemeber restoreWithJid(Context context, long accountId, String groupJid, String jid) {
		Cursor cursor = null;
		MoGroupMemeber m = null;
		try {
			String selection = "_account_id=? AND _muc_id=? AND _muc_jid=?";
			String[] selectionArgs = new String[]{
					String.valueOf(accountId),
					groupJid,
					jid
			};
			cursor = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				m = new MoGroupMemeber();
				m.restore(cursor);
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return m;
	}
	
	public static List<MoGroupMemeber> queryMemebers(Context context, long accountId, String groupJid) {
		List<MoGroupMemeber> result = new ArrayList<MoGroupMemeber>();
		Cursor cursor = null;
		try {
			String selection = "_account_id=? AND _muc_id=?";
			String[] selectionArgs = new String[]{
					String.valueOf(accountId),
					groupJid
			};
			cursor = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				MoGroupMemeber m = new MoGroupMemeber();
				m.restore(cursor);
				result.add(m);
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Uses the same filter as queryMemebers but keys by jid, so if two rows share a jid the later
	 * row replaces the earlier one.
	 */
	public static Map<String, MoGroupMemeber> queryMemeber(Context context, long accountId, String groupJid) {
		Map<String, MoGroupMemeber> result = new HashMap<String, MoGroupMemeber>();
		Cursor cursor = null;
		try {
			String selection = "_account_id=? AND _muc_id=?";
			String[] selectionArgs = new String[]{
					String.valueOf(accountId),
					groupJid
			};
			cursor = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				MoGroupMemeber m = new MoGroupMemeber();
				m.restore(cursor);
				result.put(m.getJid(), m);
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Fills caller-owned collections from a single query; either may be null to skip it, and rows
	 * are appended without clearing existing entries.
	 */
	public static void queryMemebers(Context context, long accountId, String groupJid, List<MoGroupMemeber> list, Map<String, MoGroupMemeber> maps) {
		Cursor cursor = null;
		try {
			String selection = "_account_id=? AND _muc_id=?";
			String[] selectionArgs = new String[]{
					String.valueOf(accountId),
					groupJid
			};
			cursor = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				MoGroupMemeber m = new MoGroupMemeber();
				m.restore(cursor);
				if (list != null) {
					list.add(m);
				}
				if (maps != null) {
					maps.put(m.getJid(), m);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Removes group members whose _last_update differs from updateTime; rows stamped 1000, 1000
	 * and 900 with updateTime 1000 leave only the two 1000 rows.
	 */
	public static void delete(Context context, long accountId, String groupJid, long updateTime) {
		String where = "_account_id=? AND _muc_id=? AND _last_update!=?";
		String[] whereArgs = new String[]{
			String.valueOf(accountId),
			groupJid,
			String.valueOf(updateTime)
		};
		context.getContentResolver().delete(CONTENT_URI, where, whereArgs);
	}

	public static void delete(Context context, long accountId, String groupJid, String memberJid) {
		String where = "_account_id=? AND _muc_id=? AND _muc_jid=?";
		String[] whereArgs = new String[]{
			String.valueOf(accountId),
			groupJid,
			memberJid
		};
		context.getContentResolver().delete(CONTENT_URI, where, whereArgs);
	}
	
	/**
	 * Every row in the group with that nickname is removed, not just one.
	 */
	public static void deleteByNickname(Context context, long accountId, String groupJid, String nickname) {
		String where = "_account_id=? AND _muc_id=? AND _nick_name=?";
		String[] whereArgs = new String[]{
			String.valueOf(accountId),
			groupJid,
			nickname
		};
		context.getContentResolver().delete(CONTENT_URI, where, whereArgs);
	}
	
	public static Map<String, String> queryIconUrl(Context context, long accountId, String groupJid) {
		Map<String, String> maps = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			String selection = "_account_id=? AND _muc_id=?";
			String[] selectionArgs = new String[]{
					String.valueOf(accountId),
					groupJid
			};
			// Requesting only these two columns makes index 0 the member jid and index 1 the album
			// url in the loop below.
			String[] projection = new String[]{
					"_muc_jid",
					"_album_url"
			};
			cursor = context.getContentResolver().query(CONTENT_URI, projection, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				maps.put(cursor.getString(0), cursor.getString(1));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return maps;
	}

}
