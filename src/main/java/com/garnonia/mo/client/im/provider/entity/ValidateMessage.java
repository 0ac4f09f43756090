/*
 * Holds one friend or group invitation notice and stores it through the content provider. save
 * inserts while the id is -1 and keeps the new row id, otherwise it updates the row at getUri().
 * restore and toValues convert between a cursor row and the fields. The static helpers fetch a
 * notice by sender and receiver, clear the whole table, and count the notices still marked
 * visible.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ValidateMessage implements ValidateMessageColumn {

    /**
     * -1 means the notice is not inserted yet; save and getUri depend on it.
     */
    private long id = -1l;

    /**
     * Receiving side of the notice; restoreByFromAndTo matches on it together with from.
     */
    private String to;
    // 请求添加方
    private String from;
    // 状态
    private int status;
    // 添加朋友 or 添加群
    private int type;
    // 是否可见(好友验证已经处理关闭界面后，别删除，再次进入是显示。 ) 1: 显示 ， 0：不显示
    private boolean visible = true;
    // 最后更新通知的时间戳
    private long lastModification;

    /**
     * Stored in REMARK_NAME and copied in both directions by restore and toValues.
     */
    private String remarkName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public long getLastModification() {
        return lastModification;
    }

    public void setLastModification(long lastModification) {
        this.lastModification = lastModification;
    }
    
    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }


    /************************************
     * Interface method
     ************************************/
    @Override
    public Uri getUri() {
        // Appends the id to the notice URI, so an unsaved notice yields a URI ending in /-1.
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public void save(Context context) {
        // The id chooses between updating this notice's row and inserting a new one.
        if (id != -1) {
            // 更新
            ContentValues values = toValues();
            context.getContentResolver().update(getUri(), values, null, null);
        } else {
            // 插入
            ContentValues values = toValues();
            Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
            // Relies on the insert Uri ending in the numeric row id; keeping it makes later saves
            // update this row.
            setId(Long.parseLong(uri.getLastPathSegment()));
        }
    }

    @Override
    public void restore(Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        setFrom(cursor.getString(cursor.getColumnIndex(FROM)));
        setTo(cursor.getString(cursor.getColumnIndex(TO)));
        setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
        setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
        // Visible only when the stored value equals FLAG_VISIBLE (1); any other value reads as
        // hidden.
        setVisible(cursor.getInt(cursor.getColumnIndex(VISIBLE)) == FLAG_VISIBLE);
        setLastModification(cursor.getLong(cursor.getColumnIndex(LAST_MODIFICATION)));
        setRemarkName(cursor.getString(cursor.getColumnIndex(REMARK_NAME)));
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put(TO, getTo());
        values.put(FROM, getFrom());
        values.put(STATUS, getStatus());
        values.put(TYPE, getType());
        // Written as 1 or 0, which is what restore and count compare against.
        values.put(VISIBLE, isVisible() ? FLAG_VISIBLE : FLAG_UNVISIBLE);
        values.put(LAST_MODIFICATION, getLastModification());
        values.put(REMARK_NAME, getRemarkName());
        return values;
    }

    @Override
    public void delete(Context context) {
        context.getContentResolver().delete(getUri(), null, null);
    }

    /************************************
     * DAO
     ************************************/

    public static ValidateMessage restoreByFromAndTo(Context context, String from, String to) {
        // Returns the first notice whose receiver and sender both match, or null when none does.
        ValidateMessage afm = null;
        Cursor cursor = null;
        try {
            String selection = TO + "=? AND " + FROM + "=?";
            // The arguments follow the selection order: to fills the first placeholder and from
            // the second.
            String[] selectionArgs = {to, from};
            cursor = context.getContentResolver().query(CONTENT_URI, null, selection,
                    selectionArgs, null);
            // Both getCount and moveToFirst guard against an empty result, so null is returned
            // when nothing matches.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    afm = new ValidateMessage();
                    afm.restore(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return afm;
    }

    /**
     * Removes every notice, whatever its account or visibility.
     */
    public static void deleteAll(Context context) {
        context.getContentResolver().delete(CONTENT_URI, null, null);
    }

    /**
     * Counts the notices whose visible flag is 1 across all accounts; it returns 0 when the cursor
     * is null or has no row.
     */
    public static int count(Context context) {
        Cursor cursor = null;
        try {
            // The projection asks for count(_id), so the cursor holds a single row with the total
            // in column 0.
            String[] projection = {"count(_id)"};
            String selection = VISIBLE + "=?";
            String[] selectionArgs = {String.valueOf(FLAG_VISIBLE)};
            cursor = context.getContentResolver().query(CONTENT_URI, projection, selection,
                    selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
