/*
 * Stores the public account entries of one user account in a content provider and loads them back.
 * An object holds -1 in id until save inserts it, and after that save updates that row. toValues
 * and restore share the same column names, with _id left for the provider to set. queryAll loads
 * every entry of one account into a map keyed by jid.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garnonia.mo.im.common.entity.PublicAccount;

import java.util.HashMap;
import java.util.Map;

public class MoPublicAccount extends PublicAccount implements PublicAccountColumn {

	/**
	 * -1 means not yet inserted; delete skips such objects.
	 */
	private long id = -1;
	private long accountId;
	
    public void setId(long id) {
    	this.id = id;
    }

	public long getId() {
		return id;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	@Override
	public Uri getUri() {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public void save(Context context) {
		// Unlike MoMessage.save, no change notice is sent on either path.
		if (id != -1) {
			ContentValues cv = toValues();
			ContentResolver resolver = context.getContentResolver();
			resolver.update(getUri(), cv, null, null);
		} else {
			ContentValues cv = toValues();
			ContentResolver resolver = context.getContentResolver();
			Uri uri = resolver.insert(CONTENT_URI, cv);
			// The new row id is read from the last path segment of the returned URI, so the next
			// save updates that row.
			setId(Long.parseLong(uri.getLastPathSegment()));
		}
	}

	@Override
	public void delete(Context context) {
		if (id != -1) {
			ContentResolver resolver = context.getContentResolver();
			resolver.delete(getUri(), null, null);
		}
	}

	@Override
	public void restore(Cursor cursor) {
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setAccountId(cursor.getLong(cursor.getColumnIndex("_account_id")));
		setJid(cursor.getString(cursor.getColumnIndex("_jid")));
		// The name column is spelled _NAME in both restore and toValues.
		setName(cursor.getString(cursor.getColumnIndex("_NAME")));
		setDesc(cursor.getString(cursor.getColumnIndex("_desc")));
		setAlbumUrl(cursor.getString(cursor.getColumnIndex("_album_url")));
		setMenu(cursor.getString(cursor.getColumnIndex("_menu")));
		setHeartId(cursor.getString(cursor.getColumnIndex("_heart_id")));
		setVerificationType(cursor.getString(cursor.getColumnIndex("_verification_type"))); 
		setVerificationContent(cursor.getString(cursor.getColumnIndex("_verification_content"))); 
	}

	@Override
	public ContentValues toValues() {
		ContentValues cv = new ContentValues();
		cv.put("_account_id", getAccountId());
		cv.put("_jid", getJid());
		cv.put("_NAME", getName());
		cv.put("_desc", getDesc());
		cv.put("_album_url", getAlbumUrl());
		cv.put("_menu", getMenu());
		cv.put("_heart_id", getHeartId());
		cv.put("_verification_type", getVerificationType());
		cv.put("_verification_content", getVerificationContent());
		return cv;
	}

	public static Map<String, MoPublicAccount> queryAll(Context context, long accountId) {
		Map<String, MoPublicAccount> publicAccountMaps = new HashMap<String, MoPublicAccount>();
		Cursor cursor = null;
		try {
			String selection = "_account_id=?";
			String[] selectionArgs = new String[] { String.valueOf(accountId) };
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(CONTENT_URI, null, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				MoPublicAccount publicAccount = new MoPublicAccount();
				publicAccount.restore(cursor);
				// Entries are keyed by jid, so a later row with the same jid replaces an earlier
				// one, and a null jid becomes the HashMap's null key.
				publicAccountMaps.put(publicAccount.getJid(), publicAccount);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
        return publicAccountMaps;
	}
	
}
