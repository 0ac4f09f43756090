/*
 * Stores search texts per account through the content provider, one row per entry with its last
 * modification value. save inserts while the id is -1 and keeps the returned row id, then updates
 * that row on later calls. restore and toValues convert between a cursor row and the fields. The
 * static queries return entries newest first, either all of an account's entries or only those
 * starting with a typed prefix.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory implements SearchHistoryColumn {
    /**
     * -1 means the entry is not inserted yet; save and delete branch on it.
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
        // Returns the search text, so anything that turns the object into a string shows it; the
        // result is null when content was never set.
        return content;
    }

    @Override
    public Uri getUri() {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public void save(Context context) {
        // The values are built once for both branches; the id then chooses between an update of
        // this row and an insert.
        ContentValues values = toValues();
        if (id != -1) {
            context.getContentResolver().update(getUri(), values, null, null);
        } else {
            Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
            // Relies on the insert Uri ending in the numeric row id, so that later saves update
            // instead of insert.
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
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_ID, getAccountId());
        values.put(CONTENT, getContent());
        values.put(LAST_MODIFICATION, getLastModification());
        return values;
    }

    /**
     * Returns all of the account's entries sorted by last modification descending, so the most
     * recent comes first; the list is empty when there are none.
     */
    public static List<SearchHistory> queryAll(Context context, long accountId) {
        List<SearchHistory> shs = new ArrayList<SearchHistory>();
        Cursor cursor = null;
        try {
            String selection = ACCOUNT_ID + "=?";
            String[] selectionArgs = {String.valueOf(accountId)};
            cursor = context.getContentResolver().query(CONTENT_URI, null, selection, 
                    selectionArgs, LAST_MODIFICATION + " desc");
            while (cursor != null && cursor.moveToNext()) {
                SearchHistory h = new SearchHistory();
                h.restore(cursor);
                shs.add(h);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return shs;
    }
    
    /**
     * Prefix match: the filter "ab" becomes the pattern "ab%", which matches "abc" but not "cab".
     * A % or _ typed in the filter acts as a LIKE wildcard, and a null filter becomes "null%".
     */
    public static List<SearchHistory> like(Context context, long accountId, CharSequence filter) {
        List<SearchHistory> shs = new ArrayList<SearchHistory>();
        Cursor cursor = null;
        try {
            String selection = ACCOUNT_ID + "=? AND " + CONTENT + " like ?";
            String[] selectionArgs = {String.valueOf(accountId), filter + "%"};
            cursor = context.getContentResolver().query(CONTENT_URI, null, selection, 
                    selectionArgs, LAST_MODIFICATION + " desc");
            while (cursor != null && cursor.moveToNext()) {
                SearchHistory h = new SearchHistory();
                h.restore(cursor);
                shs.add(h);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return shs;
    }

    /**
     * Removes every search entry of the account.
     */
    public static void deleteAll(Context context, long accountId) {
        String selection = ACCOUNT_ID + "=?";
        String[] selectionArgs = {String.valueOf(accountId)};
        context.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
    }

}
