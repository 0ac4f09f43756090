/*
 * Maps one search-history row for an account to and from the content provider at CONTENT_URI. save
 * inserts or updates depending on whether id is set, and restore fills the fields from a cursor
 * row. The static queries turn matching rows, newest first, into FCSMapUiData items of dataType 0
 * for MapSearchAdapter.
 */
package com.garnonia.mo.client.fcs.map;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图搜索历史记录
 */
public class MapSearchHistory implements MapSearchHistoryColumn {

	/**
	 * -1 marks an entry that is not yet stored; save replaces it with the id the provider returns.
	 */
	private long id = -1;
	
	private long accountId;
	
	private String content;

	private long lastModification;
	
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getLastModification() {
		return lastModification;
	}

	public void setLastModification(long lastModification) {
		this.lastModification = lastModification;
	}

	@Override
	public String toString() {
		return "MapSearchHistory [id=" + id + ", accountId=" + accountId
				+ ", content=" + content + ", lastModification="
				+ lastModification + "]";
	}

	@Override
	public Uri getUri() {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public void save(Context context) {
		ContentValues values = toValues();
        // With id set, the row at getUri is updated in place. Otherwise a new row is inserted and
        // the id is read from the last segment of the returned URI, so .../map_search_historys/12
        // gives 12, and a second save updates instead of inserting again.
        if (id != -1) {
        	context.getContentResolver().update(getUri(), values, null, null);
        } else {
        	Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
        	setId(Long.parseLong(uri.getLastPathSegment()));
        }
	}

	@Override
	public void delete(Context context) {
		// An unsaved entry has no row, so nothing is deleted.
		if (id != -1) {
			context.getContentResolver().delete(getUri(), null, null);
		}
	}

	@Override
	public void restore(Cursor cursor) {
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
		setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
		setLastModification(cursor.getLong(cursor.getColumnIndex(LAST_MODIFICATION)));
	}

	@Override
	public ContentValues toValues() {
		// The id is not written because it lives in the URI, so the same values serve both insert
		// and update.
		ContentValues values = new ContentValues();
        values.put(ACCOUNT_ID, Long.valueOf(getAccountId()));
        values.put(CONTENT, getContent());
        values.put(LAST_MODIFICATION, Long.valueOf(getLastModification()));
        return values;
	}

	/**
	 * Rows are sorted by last modification in descending order, so the most recently used search
	 * comes first; the cursor is closed even if reading throws.
	 */
	public static List<FCSMapUiData> queryAllForMap(Context context, long accountId) {
        List<FCSMapUiData> shs = new ArrayList<FCSMapUiData>();
        Cursor cursor = null;
        try {
        	String selection = ACCOUNT_ID + "=?";
        	String[] selectionArgs = new String[]{String.valueOf(accountId)};
        	String sortOrder = LAST_MODIFICATION + " desc";
            cursor = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, sortOrder);
            while(cursor != null && cursor.moveToNext()) {
                MapSearchHistory h = new MapSearchHistory();
                h.restore(cursor);
                FCSMapUiData uiData = new FCSMapUiData();
                uiData.history = h;
                uiData.dataType = 0; // 0表示为历史搜索消息
                shs.add(uiData);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return shs;
    }
	
	
	public static List<FCSMapUiData> likeForMap(Context context, long accountId, CharSequence filter) {
        List<FCSMapUiData> shs = new ArrayList<FCSMapUiData>();
        Cursor cursor = null;
        try {
        	String selection = ACCOUNT_ID + "=? AND " + CONTENT + " like ?";
        	// Matches entries that start with the filter: "be" becomes "be%" in a LIKE clause, and
        	// a % or _ inside the typed text also acts as a wildcard.
        	String[] selectionArgs = new String[]{String.valueOf(accountId), filter + "%"};
        	String sortOrder = LAST_MODIFICATION + " desc";
            cursor = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, sortOrder);
            while(cursor != null && cursor.moveToNext()) {
                MapSearchHistory h = new MapSearchHistory();
                h.restore(cursor);
                FCSMapUiData uiData = new FCSMapUiData();
                uiData.history = h;
                uiData.dataType = 0; // 0表示为历史搜索消息
                shs.add(uiData);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return shs;
    }
	
	/** 
     * 删除该账号的全部搜索历史
     */
    public static void deleteAll(Context context, long accountId) {
    	// Removes every history row whose account id matches and leaves other accounts' rows
    	// untouched.
    	String selection = ACCOUNT_ID + "=?";
    	String[] selectionArgs = new String[]{String.valueOf(accountId)};
    	context.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
    }
}
