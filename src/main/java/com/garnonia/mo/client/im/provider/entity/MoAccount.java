/*
 * Holds one account row and copies it between a Cursor and ContentValues for the content provider
 * at the CONTENT_URI inherited from AccountColumn. save inserts when id is -1 and otherwise
 * updates the row at getUri(). After an insert it reads the new id back from the returned URI, so
 * later save and delete calls reach that same row. The static restore helpers query by default
 * flag, name or id and build an object from the first matching row. They close the cursor in
 * finally and return null when nothing matches.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class MoAccount implements AccountColumn {

	public static final int STATUS_LOGOUT = 0;

	public static final int STATUS_LOGIN = 1;

	/**
	 * -1 marks an object not yet stored; save and delete both test for this value.
	 */
	private long id = -1;

	private String username;

	private String password;

	private String token;
	private String rn;
	
	private String uid;
	
	private String nickName;
	private String jid;
	
	private long currentTimemillis;

	private int status;

	/**
	 * Stored as 1 or 0 in the "_default" column, which restoreDefault selects on.
	 */
	private boolean _default;

	/**
	 * restore reads this from "_unread_count", but toValues leaves it out, so saving never writes
	 * this field.
	 */
	private long unReadCount;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}
	
	public String getJid() {
		return jid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(long unReadCount) {
		this.unReadCount = unReadCount;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRn() {
		return rn;
	}

	public void setRn(String rn) {
		this.rn = rn;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public long getCurrentTimemillis() {
		return currentTimemillis;
	}

	public void setCurrentTimemillis(long currentTimemillis) {
		this.currentTimemillis = currentTimemillis;
	}

	public void setDefault(boolean isDefault) {
		this._default = isDefault;
	}

	public boolean isDefault() {
		return _default;
	}

	@Override
	public Uri getUri() {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public String toString() {
		// Password and token pass through mask; jid and the default flag are not printed.
		return "MoAccount [id=" + id + ", username=" + username + ", password=" + mask(password) + ", token=" + mask(token)
				+ ", rn=" + rn + ", uid=" + uid + ", nickName=" + nickName + ", currentTimemillis=" + currentTimemillis
				+ ", status=" + status + ", unReadCount=" + unReadCount + "]";
	}

	private static String mask(String value) {
		// null stays null, so a missing value can be told from a set one; any non-null value, even
		// an empty one, prints as six asterisks.
		return value == null ? null : "******";
	}

	@Override
	public void save(Context context) {
		save(context, false);
	}

	public void save(Context context, boolean startService) {
		ContentValues values = toValues();
		// The flag goes to the provider as one more key beside the row's columns, on both insert
		// and update.
		values.put("startService", startService);
		// An id other than -1 means the row exists, so the values replace it through the
		// id-specific URI.
		if (id != -1) {
			context.getContentResolver().update(getUri(), values, null, null);
		} else {
			Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
			// The provider's returned URI ends in the new row id, e.g. ".../12" gives id 12; a
			// segment that is not a number makes parseLong throw.
			setId(Long.parseLong(uri.getLastPathSegment()));
		}
	}

	@Override
	public void delete(Context context) {
		// An unsaved object has no row, so the call does nothing.
		if (id != -1) {
			context.getContentResolver().delete(getUri(), null, null);
		}
	}

	@Override
	public void restore(Cursor cursor) {
		// Expects the cursor to be on a row that holds every column named below; the static
		// helpers query with a null projection, which returns all columns.
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setUsername(cursor.getString(cursor.getColumnIndex("_name")));
		setPassword(cursor.getString(cursor.getColumnIndex("_password")));
		setStatus(cursor.getInt(cursor.getColumnIndex("_status")));
		setUnReadCount(cursor.getLong(cursor.getColumnIndex("_unread_count"))); // 未读消息数目
		setToken(cursor.getString(cursor.getColumnIndex("_token")));
		setRn(cursor.getString(cursor.getColumnIndex("_rn")));
		setUid(cursor.getString(cursor.getColumnIndex("_uid")));
		setJid(cursor.getString(cursor.getColumnIndex("_jid")));
		setNickName(cursor.getString(cursor.getColumnIndex("_nick_name")));
		setCurrentTimemillis(cursor.getLong(cursor.getColumnIndex("_current_timemillis")));
		// Only the stored value 1 reads as true; 0 and any other number read as false.
		setDefault(cursor.getInt(cursor.getColumnIndex("_default")) == 1 ? true : false);
	}

	@Override
	public ContentValues toValues() {
		// The id is left out because save identifies the row through the URI.
		ContentValues values = new ContentValues();
		values.put("_name", getUsername());
		values.put("_password", getPassword());
		values.put("_status", getStatus());
		values.put("_token", getToken());
		values.put("_rn", getRn());
		values.put("_uid", getUid());
		values.put("_jid", getJid());
		values.put("_nick_name", getNickName());
		values.put("_current_timemillis", getCurrentTimemillis());
		values.put("_default", isDefault() ? 1 : 0);
		return values;
	}

	public static void deleteAll(Context context) {
		// With no selection, every account row is deleted.
		context.getContentResolver().delete(CONTENT_URI, null, null);
	}

	public static MoAccount restoreDefault(Context context) {
		Cursor cursor = null;
		MoAccount account = null;
		try {
			String where = "_default=1";

			// If several rows carry the flag, only the first one the cursor returns is used.
			cursor = context.getContentResolver().query(CONTENT_URI, null, where, null, null);
			// A null cursor or an empty result leaves account null, which is returned.
			if (cursor != null && cursor.moveToFirst()) {
				account = new MoAccount();
				account.restore(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return account;
	}

	public static MoAccount restoreWithName(Context context,  String name) {
		Cursor cursor = null;
		MoAccount account = null;
		try {
			String where = "_name=?";
			// The name is bound as an argument rather than pasted into the selection text.
			String[] selectionArgs = { name };

			cursor = context.getContentResolver().query(CONTENT_URI, null, where, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				account = new MoAccount();
				account.restore(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return account;
	}
	
	public static MoAccount restoreWithId(Context context, long id) {
		Cursor cursor = null;
		MoAccount account = null;
		try {
			String where = "_id=?";
			// The numeric id is bound as its decimal string.
			String[] selectionArgs = { String.valueOf(id) };

			cursor = context.getContentResolver().query(CONTENT_URI, null, where, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				account = new MoAccount();
				account.restore(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return account;
	}
}
