/*
 * Maps one group row of the IM content provider to a GroupAccount and back. toValues and restore
 * convert the columns, and save inserts or updates depending on whether id is still -1. Static
 * helpers query and update rows at CONTENT_URI by _account_id and, for a single group, by _muc_id,
 * which also serves as the key of the returned maps. The _group_type column decides what is
 * returned: 0 for queryTalkGroup, 1 for the map form of queryGroup and 1 or 4 for its list form.
 * upgrade2group moves a row to type 1.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garnonia.mo.im.common.entity.GroupAccount;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MoGroup extends GroupAccount implements GroupColumn {

    /**
     * Row id in the provider. It stays -1 until save, replace or restore sets it, and save and
     * delete branch on it.
     */
    private long id = -1;

    /**
     * 本地数据库关联的用户ID
     */
    private long accountId;
    /**
     * Stored in the _set_top column as 1 or 0.
     */
    private boolean isTopped; //是否置顶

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

    public boolean isTopped() {
        return isTopped;
    }

    public void setTopped(boolean topped) {
        this.isTopped = topped;
    }

    @Override
    public Uri getUri() {
        // Points at a real row only once id has been set by save, replace or restore.
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public void save(Context context) {
        // An existing id means the row is updated in place; otherwise a new row is inserted.
        if (id != -1) {
            ContentValues values = toValues();
            context.getContentResolver().update(getUri(), values, null, null);
        } else {
            ContentValues values = toValues();
            Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
            // The new row id is parsed from the last segment of the returned URI, so the next save
            // updates this row.
            setId(Long.parseLong(uri.getLastPathSegment()));
        }

    }

    /**
     * Always inserts, even when id is already set, and then adopts the id the provider returns.
     * Whether an existing row with the same key is replaced depends on how the provider handles
     * inserts.
     */
    public void replace(Context context){
        ContentValues values = toValues();
        Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
        setId(Long.parseLong(uri.getLastPathSegment()));
    }

    @Override
    public void delete(Context context) {
        // Does nothing for an object that was never stored. Otherwise only the row with this id is
        // deleted.
        if (id != -1) {
            context.getContentResolver().delete(getUri(), null, null);
        }
    }

    @Override
    public void restore(Cursor cursor) {
        // Needs a cursor positioned on a full row; every query in this class passes a null
        // projection so that all these columns are present.
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        setAccountId(cursor.getLong(cursor.getColumnIndex("_account_id")));
        setMucId(cursor.getString(cursor.getColumnIndex("_muc_id")));
        setMucName(cursor.getString(cursor.getColumnIndex("_muc_name")));
        setMucAlbumUrl(cursor.getString(cursor.getColumnIndex("_muc_album_url")));
        setGroupType(cursor.getInt(cursor.getColumnIndex("_group_type")));
        // Only the stored value 1 counts as topped or notified; any other value reads as false.
        setTopped(cursor.getInt(cursor.getColumnIndex("_set_top")) == 1);
        setRoomPassword(cursor.getString(cursor.getColumnIndex("_room_password")));
        setNotifySwitchOn(cursor.getInt(cursor.getColumnIndex("_notify_switch")) == 1);
    }

    @Override
    public ContentValues toValues() {
        // Leaves _id out, so updates keep the row id and inserts let the provider assign one.
        ContentValues values = new ContentValues();
        values.put("_account_id", getAccountId());
        values.put("_muc_id", getMucId());
        values.put("_muc_name", getMucName());
        values.put("_muc_album_url", getMucAlbumUrl());
        values.put("_group_type", getGroupType());
        values.put("_set_top", isTopped() ? 1 : 0);
        values.put("_room_password", getRoomPassword());
        values.put("_notify_switch", isNotifySwitchOn() ? 1 : 0);

        return values;
    }

    public static Map<String, MoGroup> queryAll(Context context,
            long accountId) {
        // Every group of the account, keyed by muc id. A later row with the same muc id replaces
        // the earlier one.
        Map<String, MoGroup> cs = new HashMap<String, MoGroup>();
        Cursor cursor = null;

        try {
            String selection = "_account_id=?";
            String[] selectionArgs = { String.valueOf(accountId) };

            cursor = context.getContentResolver().query(CONTENT_URI, null,
                    selection, selectionArgs, null);

            while (cursor != null && cursor.moveToNext()) {
                MoGroup c = new MoGroup();
                c.restore(cursor);
                cs.put(c.getMucId(), c);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cs;
    }
    /**
     * 获取群类型为4或1的群
     * @param context
     * @param accountId
     * @param cs
     */
    public static void queryGroup(Context context, long accountId,
            List<MoGroup> cs) {
        // Appends rows of type 1 or 4 to the caller's list without clearing it, in the provider's
        // default order.
        Cursor cursor = null;

        try {
            String selection = "_account_id=? AND (_group_type=4 OR _group_type=1)";
            String[] selectionArgs = { String.valueOf(accountId) };

            cursor = context.getContentResolver().query(CONTENT_URI, null,
                    selection, selectionArgs, null);

            while (cursor != null && cursor.moveToNext()) {
                MoGroup c = new MoGroup();
                c.restore(cursor);
                cs.add(c);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * 将本地存储的讨论组取出
     * @param context
     * @param accountId
     * @param cs
     */
    public static void queryTalkGroup(Context context, long accountId,
            List<MoGroup> cs) {
        // Selects only type 0 rows and appends them to the caller's list, which is not cleared
        // first.
        Cursor cursor = null;

        try {
            String selection = "_account_id=? AND _group_type=0";
            String[] selectionArgs = { String.valueOf(accountId) };
            cursor = context.getContentResolver().query(CONTENT_URI, null,
                    selection, selectionArgs, null);

            while (cursor != null && cursor.moveToNext()) {
                MoGroup c = new MoGroup();
                c.restore(cursor);
                cs.add(c);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    

    /**
     * Unlike the list overload, this returns type 1 only, so type 4 groups are left out. Results
     * are keyed by muc id, and a repeated id keeps the last row.
     */
    public static Map<String, MoGroup> queryGroup(Context context,
            long accountId) {
        Map<String, MoGroup> cs = new HashMap<String, MoGroup>();
        Cursor cursor = null;

        try {
            String selection = "_account_id=? AND _group_type=1";
            String[] selectionArgs = { String.valueOf(accountId) };

            cursor = context.getContentResolver().query(CONTENT_URI, null,
                    selection, selectionArgs, null);

            while (cursor != null && cursor.moveToNext()) {
                MoGroup c = new MoGroup();
                c.restore(cursor);
                cs.put(c.getMucId(), c);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cs;
    }


    /**
     * The jid is matched against _muc_id. A null jid or no match returns null, and only the first
     * matching row is restored.
     */
    public static MoGroup restoreWithJid(Context context, long accountId,
            String jid) {
        MoGroup mo = null;
        if (jid != null) {
            Cursor cursor = null;

            try {
                String selection = "_account_id=? AND _muc_id=?";
                String[] selectionArgs = { String.valueOf(accountId), jid };

                cursor = context.getContentResolver().query(CONTENT_URI, null,
                        selection, selectionArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    mo = new MoGroup();
                    mo.restore(cursor);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return mo;
    }

    /**
     * Changes only the name, on every row of the account with this muc id.
     */
    public static void updateName(Context context, long accountId,
            String groupJid, String newName) {
        ContentValues values = new ContentValues();
        values.put("_muc_name", newName);

        String where = "_account_id=? AND _muc_id=?";
        String[] whereArgs = { String.valueOf(accountId), groupJid };

        context.getContentResolver().update(CONTENT_URI, values, where,
                whereArgs);
    }

    /**
     * Changes only _muc_album_url and leaves the other columns as they are.
     */
    public static void updateHeadIcon(Context context, long accountId,
            String groupJid, String headIconUrl) {
        ContentValues values = new ContentValues();
        values.put("_muc_album_url", headIconUrl);

        String where = "_account_id=? AND _muc_id=?";
        String[] whereArgs = { String.valueOf(accountId), groupJid };

        context.getContentResolver().update(CONTENT_URI, values, where,
                whereArgs);

    }

    /**
     * Deletes by account and muc id regardless of any object's id. An in-memory MoGroup keeps its
     * old id after the call.
     */
    public static void deleteByJid(Context context, long accountId,
            String jid) {
        String where = "_account_id=? AND _muc_id=?";
        String[] whereArgs = { String.valueOf(accountId), jid };
        context.getContentResolver().delete(CONTENT_URI, where,
                whereArgs);
    }

    /**
     * Matches names that contain the filter anywhere, for groups of every type. A percent sign or
     * underscore in the filter acts as a wildcard, and a null filter becomes the text null.
     */
    public static List<MoGroup> like(Context context, long accountId,
            String filter) {
        LinkedList<MoGroup> result = new LinkedList<MoGroup>();
        Cursor cursor = null;
        try {
            String selection = "_account_id=? AND _muc_name"
                    + " like ?";
            String[] selectionArgs = { String.valueOf(accountId),
                    "%" + filter + "%" };
            cursor = context.getContentResolver().query(CONTENT_URI, null,
                    selection, selectionArgs, null);

            while (cursor != null && cursor.moveToNext()) {
                MoGroup g = new MoGroup();
                g.restore(cursor);
                result.add(g);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Sets type 1 and the new name in one update. A type 0 row then leaves queryTalkGroup results
     * and appears in both forms of queryGroup.
     */
    public static void upgrade2group(Context context, long accountId,
            String groupJid, String roomName) {
        String where = "_account_id=? AND _muc_id=?";
        String[] whereArgs = { String.valueOf(accountId), groupJid };
        ContentValues values = new ContentValues();
        values.put("_group_type", 1);
        values.put("_muc_name", roomName);
        
        context.getContentResolver().update(CONTENT_URI, values, where, whereArgs);
        
    }
    
    /**
     * 获取指定jid的NOTIFY URI
     * 
     * @param jid
     * @return
     */
    public static Uri getNotifyUri(String jid) {
        // The group jid becomes one encoded path segment under NOTIFY_URI.
        return Uri.withAppendedPath(NOTIFY_URI, jid);
    }
    
    public static void notifyChange(Context context, String groupJid){
        Uri uri = getNotifyUri(groupJid);
        // A null observer excludes no one, so every observer registered for this URI is notified.
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * The password is stored exactly as passed, on all rows of the account with this muc id.
     */
    public static void updateRoomPassword(Context context, long accountId, String groupJid, String roomPasssword) {
        String where = "_account_id=? AND _muc_id=?";
        String[] whereArgs = { String.valueOf(accountId), groupJid };
        ContentValues values = new ContentValues();
        values.put("_room_password", roomPasssword);
        
        context.getContentResolver().update(CONTENT_URI, values, where, whereArgs);
    }
    
    /**
     * Stores the switch as 1 or 0, which matches the check restore uses.
     */
    public static void updateNotify(Context context, long accountId, String groupJid, boolean onOff) {
        String where = "_account_id=? AND _muc_id=?";
        String[] whereArgs = { String.valueOf(accountId), groupJid };

        ContentValues values = new ContentValues();
        values.put("_notify_switch", onOff ? 1 : 0);

        context.getContentResolver().update(CONTENT_URI, values, where, whereArgs);
    }
    

}
