/*
 * Holds one attachment row (owning message and account, local path, remote URL, download and
 * upload status) and maps it to and from the content provider at CONTENT_URI. restore fills the
 * fields from the current cursor row, and toValues builds the column values. save inserts while
 * the id is still -1 and then takes the new id from the returned URI; otherwise it updates the row
 * at getUri. delete acts only once the object has an id.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class Attachment implements AttachmentColumn {
	/**
	 * -1 marks a row not yet stored; save and delete branch on it.
	 */
	private long id = -1;
	private long messageId;
	private long accountId;
	private String localPath;
	private String netUrl;
	/**
	 * AttachmentColumn defines 0, 1 and 2 for doing, failed and successful; the setter accepts any
	 * int.
	 */
	private int downloadStatus;
	private int uploadStatus;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getNetUrl() {
		return netUrl;
	}

	public void setNetUrl(String netUrl) {
		this.netUrl = netUrl;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	@Override
	public Uri getUri() {
		// Appends the id as the last path segment, for example id 42 gives CONTENT_URI followed by
		// "/42".
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public void save(Context context) {
		if (id != -1) {
			context.getContentResolver().update(getUri(), toValues(), null, null);
		} else {
			Uri uri = context.getContentResolver().insert(CONTENT_URI, toValues());
			// The new row id is read from the inserted URI: a URI ending in "/17" sets the id to
			// 17, so later saves update that row.
			setId(Long.parseLong(uri.getLastPathSegment()));
		}
	}

	@Override
	public void delete(Context context) {
		if (id != -1) {
			context.getContentResolver().delete(getUri(), null, null);
		}
	}

	@Override
	public void restore(Cursor cursor) {
		// The id column is looked up by the literal name "_id"; the other columns use the
		// interface's constants.
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
		setMessageId(cursor.getLong(cursor.getColumnIndex(MESSAGE_ID)));
		setLocalPath(cursor.getString(cursor.getColumnIndex(LOCAL_PATH)));
		setNetUrl(cursor.getString(cursor.getColumnIndex(NET_URL)));
		setDownloadStatus(cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATUS)));
		setUploadStatus(cursor.getInt(cursor.getColumnIndex(UPLOAD_STATUS)));
	}

	@Override
	public ContentValues toValues() {
		ContentValues values = new ContentValues();
		// The id is left out, so an insert lets the provider assign it and an update never
		// rewrites it.
		values.put(ACCOUNT_ID, getAccountId());
		values.put(MESSAGE_ID, getMessageId());
		values.put(LOCAL_PATH, getLocalPath());
		values.put(NET_URL, getNetUrl());
		values.put(DOWNLOAD_STATUS, getDownloadStatus());
		values.put(UPLOAD_STATUS, getUploadStatus());
		return values;
	}
}
