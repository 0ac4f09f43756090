/*
 * Maps one contact row of the IM content provider to an in-memory Contact and back. toValues
 * flattens the object into column values, restore reads them from a cursor positioned on a full
 * row, and save inserts or updates depending on whether id is still -1. The static helpers query
 * or update rows through the ContentResolver at CONTENT_URI, and every one of them is scoped by
 * _account_id; each query closes its cursor in a finally block. Friend lookups filter on the team
 * name friends, and some also exclude subscription none. notifyChange signals observers on a
 * per-jid URI under NOTIFY_URI.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.garnonia.mo.client.util.Utility;
import com.garnonia.mo.im.common.entity.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Adds local-database state on top of the shared Contact fields: the row id, the owning account,
 * the modification time, the cached pinyin and a type.
 */
public class MoContact extends Contact implements ContactColumn {

    private static final long serialVersionUID = -7863920329554906400L;
    
    /**
     * Row id in the provider. It stays -1 until save inserts the row or restore reads it, and save
     * and delete both branch on that value before they use getUri.
     */
    private long id = -1;
    private long accountId;
    private long lastModification;
    /**
     * Only restore fills this field. toValues ignores it and recomputes _pinyin from the display
     * name, so setPinyin changes the in-memory object but not what save writes.
     */
    private String pinyin;
    /**
     * Read from the _type column in restore; toValues puts no _type value.
     */
    private int type;

    @Override
    public String toString() {
        return "MoContact [id=" + id + ", accountId=" + accountId + ", lastModification=" + lastModification + ", pinyin=" + pinyin + ", type=" + type + ", toString()="
                + super.toString() + "]";
    }

    /**
     * Uses the nick name unless it is null or empty, then falls back to the remark name, which may
     * itself be null. Example: an empty nick name and the remark name Bob give Bob.
     */
    public String getDisplayName(){
        return !TextUtils.isEmpty(getNickName()) ?getNickName():getRemarkName();
    }
    
    /**
     * Check whether a contact object is a friend or not.<br/>
     * 
     * @param c
     * @return true if is a friend, otherwise it's false.
     */
    public static boolean isFriend(Contact c) {
        // A null contact is never a friend, so callers need no null check of their own.
        if (c == null)
            return false;

        // Both conditions must hold, with exact case-sensitive matches. A friends entry with
        // subscription none or null returns false, and so does an entry with subscription both in
        // any other team.
        return "friends".equals(c.getTeamName())
                && ("both".equals(c.getSubscription())
                        || "from".equals(c.getSubscription()) || "to"
                            .equals(c.getSubscription()));
    }
    
    public String getPinyin() {
        return pinyin;
    }
    
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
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

    public long getLastModification() {
        return lastModification;
    }

    public void setType(int typeContact){
    	this.type = typeContact;
    }
    
    public int getType(){
    	return type;
    }
    
    public void setLastModification(long lastModification) {
        this.lastModification = lastModification;
    }

    @Override
    public Uri getUri() {
        // Appends the row id to CONTENT_URI, so the URI points at a real row only after save or
        // restore has set id.
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public void save(Context context) {
        // An id other than -1 means the row already exists, so only its columns are updated in
        // place.
        if (id != -1) {
            ContentValues values = toValues();
            context.getContentResolver().update(getUri(), values, null, null);
        } else {
            ContentValues values = toValues();
            // The provider returns the new row's URI, and its last path segment is the assigned
            // id. Storing it makes the next save take the update branch instead of inserting a
            // second row.
            Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
            setId(Long.parseLong(uri.getLastPathSegment()));
        }

    }

    @Override
    public ContentValues toValues() {
        // No _id value is written, so an update never changes the row id and an insert leaves the
        // id to the provider.
        ContentValues values = new ContentValues();
        values.put("_account_id", accountId);

        values.put("_team_name", getTeamName());
        values.put("_nick_name", getNickName());
        values.put("_remark_name", getRemarkName());
        values.put("_real_name", getRealName());
        values.put("_jid", getJid());
        values.put("_user_name", getUserName());
        values.put("_mobile_phone", getMobilePhone());
        values.put("_email", getEmail());
        values.put("_sex", getSex());
        values.put("_signature", getSignature());
        values.put("_heart_id", getHeartId());
        values.put("_region", getRegion());
        values.put("_image_url", getImageUrl());
        values.put("_subscription", getSubscription());
        values.put("_last_modification", getLastModification());
        values.put("_customid", getCustomId());
        // Recomputed on every save by passing the current display name through
        // Utility.convert2Spell. A change of nick name or remark name is therefore reflected in
        // the stored _pinyin.
        values.put("_pinyin", Utility.convert2Spell(getDisplayName()));
        // The boolean is stored as 1 or 0; restore treats only 1 as on.
        values.put("_notify_switch", isNotifySwitchOn() ? 1 : 0);
        values.put("_user_tpye", getUserType());

        return values;
    }

    @Override
    public void restore(Cursor cursor) {
        // Expects a cursor already moved onto a row that holds every column read below. The
        // queries in this class pass a null projection for that reason, and a cursor from a
        // narrower projection would not supply them.
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        setAccountId(cursor.getLong(cursor.getColumnIndex("_account_id")));

        setJid(cursor.getString(cursor.getColumnIndex("_jid")));
        setTeamName(cursor.getString(cursor.getColumnIndex("_team_name")));
        setUserName(cursor.getString(cursor.getColumnIndex("_user_name")));
        setNickName(cursor.getString(cursor.getColumnIndex("_nick_name")));
        setRemarkName(cursor.getString(cursor.getColumnIndex("_remark_name")));
        setRealName(cursor.getString(cursor.getColumnIndex("_real_name")));
        setMobilePhone(cursor.getString(cursor.getColumnIndex("_mobile_phone")));
        setEmail(cursor.getString(cursor.getColumnIndex("_email")));
        setSex(cursor.getString(cursor.getColumnIndex("_sex")));
        setSignature(cursor.getString(cursor.getColumnIndex("_signature")));
        setHeartId(cursor.getString(cursor.getColumnIndex("_heart_id")));
        setRegion(cursor.getString(cursor.getColumnIndex("_region")));
        setImageUrl(cursor.getString(cursor.getColumnIndex("_image_url")));
        setLastModification(cursor.getLong(cursor
                .getColumnIndex("_last_modification")));
        setType(cursor.getInt(cursor.getColumnIndex("_type")));
        setSubscription(cursor.getString(cursor.getColumnIndex("_subscription")));
        setCustomId(cursor.getString(cursor.getColumnIndex("_customid")));
        setPinyin(cursor.getString(cursor.getColumnIndex("_pinyin")));
        // Any stored value other than 1, including 0, reads back as off.
        setNotifySwitchOn(cursor.getInt(cursor.getColumnIndex("_notify_switch")) == 1);
        setUserType(cursor.getString(cursor.getColumnIndex("_user_tpye")));

    }

    @Override
    public void delete(Context context) {
        // An object that was never saved or restored has no row, so nothing is deleted. Otherwise
        // only the row with this id is removed.
        if (id != -1) {
            context.getContentResolver().delete(getUri(), null, null);
        }
    }

    /**
     * Returns null without querying when uid is null, and also when no row matches. If several
     * rows match, only the first in the provider's default order is restored.
     */
    public static MoContact restoreWithUid(Context context, long accountId,
            String uid) {
        MoContact c = null;
        if (uid != null) {
            Cursor cursor = null;

            try {
                // Matches on the _customid column, not on the jid.
                String selection = "_account_id=? AND _customid=?";
                String[] selectionArgs = { String.valueOf(accountId), uid };

                cursor = context.getContentResolver().query(CONTENT_URI, null,
                        selection, selectionArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    c = new MoContact();
                    c.restore(cursor);

                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return c;
    }

    /**
     * Same lookup as restoreWithUid but keyed by jid. It returns null for a null jid or no match
     * and otherwise restores the first matching row.
     */
    public static MoContact restoreWithJid(Context context, long accountId,
            String jid) {
        MoContact c = null;
        if (jid != null) {
            Cursor cursor = null;

            try {
                String selection = "_account_id=? AND _jid=?";
                String[] selectionArgs = { String.valueOf(accountId), jid };

                cursor = context.getContentResolver().query(CONTENT_URI, null,
                        selection, selectionArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    c = new MoContact();
                    c.restore(cursor);

                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return c;
    }

    public static MoContact restoreFriendWithJid(Context context,
            long accountId, String jid) {
        MoContact c = null;
        if (jid != null) {
            Cursor cursor = null;

            try {
                // Accepts any subscription except none, so values outside both, from and to also
                // pass. In SQL a NULL subscription fails the != comparison, so rows with no
                // subscription are excluded too.
                String selection = "_account_id=? AND _jid=? AND "
                        + "_team_name=? AND _subscription!=?";
                String[] selectionArgs = { String.valueOf(accountId), jid,
                        "friends", "none" };

                cursor = context.getContentResolver().query(CONTENT_URI, null,
                        selection, selectionArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    c = new MoContact();
                    c.restore(cursor);

                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return c;
    }

    /**
     * 取出所有的好友列表<br/>
     * <b>注意:</b> 该method只取<b>friends<b/>分组的数据<br>
     * 
     * @param context
     * @param accountId
     *            当前用户id
     * @return 返回好友的map
     */
    public static Map<String, MoContact> queryFriends2Map(Context context,
            long accountId) {
        // Keyed by jid, so rows that share a jid collapse to the last one read. This query does
        // not filter subscription, so friends rows whose subscription is none are included.
        Map<String, MoContact> cs = new HashMap<String, MoContact>();
        Cursor cursor = null;

        try {
            String selection = "_account_id=? AND _team_name=?";
            String[] selectionArgs = { String.valueOf(accountId), "friends" };


            cursor = context.getContentResolver().query(CONTENT_URI, null,
                    selection, selectionArgs, null);


            while (cursor != null && cursor.moveToNext()) {
                MoContact c = new MoContact();
                c.restore(cursor);
                cs.put(c.getJid(), c);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cs;
    }

    /**
     * 取出所有的好友列表<br/>
     * <b>注意:</b>
     * <ol>
     * <li>该method只查询<b>分组名</b>字为<b>friends</b>的数据</li>
     * <li>且<b>subscription</b>不为<b>none(陌生人)</b></li>
     * </ol>
     * 
     * @param context
     * @param accountId
     * @return
     */
    public static List<MoContact> queryFriends(Context context, long accountId) {
        // Returns every matching row in the provider's default order, with no de-duplication.
        List<MoContact> cs = new ArrayList<MoContact>();
        Cursor cursor = null;

        try {
            // As in restoreFriendWithJid, this excludes both none and NULL subscriptions.
            String selection = "_account_id=? AND _team_name=? AND "
                    + "_subscription!=?";
            String[] selectionArgs = { String.valueOf(accountId), "friends", "none" };
            cursor = context.getContentResolver().query(CONTENT_URI, null,
                    selection, selectionArgs, null);

            while (cursor != null && cursor.moveToNext()) {
                MoContact c = new MoContact();
                c.restore(cursor);
                cs.add(c);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cs;
    }

    /**
     * <p>
     * 查询所有好友的customid，并将查询结果添加到集合中
     * </p>
     * 
     * @param context
     * @param accountId
     *            当前登录的账号Id
     * @param uids
     *            查询结果集合
     */
    public static void queryFriends(Context context, long accountId,
            HashSet<String> uids) {
        // Adds to the caller's set without clearing it first. Null customids are skipped, and the
        // set itself drops duplicates.
        Cursor cursor = null;

        try {
            String selection = "_account_id=? AND _team_name=? AND "
                    + "_subscription!=?";
            String[] selectionArgs = { String.valueOf(accountId), "friends", "none" };

            // With this one-column projection the customid is column 0 of each row.
            String[] projection = { "_customid" };

            cursor = context.getContentResolver().query(CONTENT_URI,
                    projection, selection, selectionArgs, null);

            while (cursor != null && cursor.moveToNext()) {
                String v = cursor.getString(0);
                if (v != null) {
                    uids.add(v);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects a customid-to-image-URL mapping for every contact of the account, friends or not,
     * into the caller's map. Rows without a customid are skipped, a null URL is stored as null,
     * and a repeated customid keeps the last row's URL.
     */
    public static void queryAllImageUris(Context context, long accountId,
            HashMap<String, String> imageUrls) {
        Cursor cursor = null;

        try {
            String selection = "_account_id=?";
            String[] selectionArgs = { String.valueOf(accountId) };

            String[] projection = { "_customid", "_image_url" };

            cursor = context.getContentResolver().query(CONTENT_URI,
                    projection, selection, selectionArgs, null);

            while (cursor != null && cursor.moveToNext()) {
                String desUid = cursor.getString(0);
                if (desUid != null) {
                    imageUrls.put(desUid, cursor.getString(1));
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Uses the same filter as queryFriends2Map but returns a list, so every row is kept even when
     * jids repeat. Subscription none is included.
     */
    public static List<MoContact> queryFriendList(Context context,
            long accountId) {
        List<MoContact> cs = new ArrayList<MoContact>();
        Cursor cursor = null;

        try {
            String selection = "_account_id=? AND _team_name=?";
            String[] selectionArgs = { String.valueOf(accountId), "friends" };
            cursor = context.getContentResolver().query(CONTENT_URI, null,
                    selection, selectionArgs, null);

            while (cursor != null && cursor.moveToNext()) {
                MoContact c = new MoContact();
                c.restore(cursor);
                cs.add(c);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cs;
    }

    /**
     * 取出当前用户的所有联系人
     * 
     * @param context
     * @param accountId
     *            当前用户id
     * @return 返回map key为联系人jid value 为联系人实例
     */
    public static Map<String, MoContact> queryAll(Context context,
            long accountId) {
        // Every contact of the account, keyed by jid. A later row with the same jid replaces the
        // earlier one in the map.
        Map<String, MoContact> cs = new HashMap<String, MoContact>();
        Cursor cursor = null;

        try {
            String selection = "_account_id=?";
            String[] selectionArgs = { String.valueOf(accountId) };

            cursor = context.getContentResolver().query(CONTENT_URI, null,
                    selection, selectionArgs, null);

            while (cursor != null && cursor.moveToNext()) {
                MoContact c = new MoContact();
                c.restore(cursor);
                cs.put(c.getJid(), c);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cs;
    }

    /**
     * Writes only _image_url, on every row of the account with this jid. Other columns keep their
     * values, and no row is created when none matches.
     */
    public static void updateHeadIcon(Context context, long accountId,
            String jid, String headIconUrl) {
        ContentValues values = new ContentValues();
        values.put("_image_url", headIconUrl);

        String where = "_account_id=? AND _jid=?";
        String[] whereArgs = { String.valueOf(accountId), jid };

        context.getContentResolver().update(CONTENT_URI, values, where,
                whereArgs);

    }

    /**
     * Like updateHeadIcon, this changes one column on all matching rows and leaves other columns
     * untouched.
     */
    public static void updateSignature(Context context, long accountId,
            String jid, String signature) {
        ContentValues values = new ContentValues();
        values.put("_signature", signature);

        String where = "_account_id=? AND _jid=?";
        String[] whereArgs = { String.valueOf(accountId), jid };

        context.getContentResolver().update(CONTENT_URI, values, where,
                whereArgs);
    }

    /**
     * 更新为陌生人
     * 
     * @param context
     * @param accountId
     * @param jid
     * @return
     */
    public static int update2Strangers(Context context, long accountId,
            String jid) {
        // Moves the contact to the strangers team and sets subscription none, so it drops out of
        // every friends query above. Returns the number of rows changed, which is 0 for an unknown
        // jid.
        int rows = 0;
        ContentValues values = new ContentValues();
        values.put("_team_name", "strangers");
        values.put("_subscription", "none");

        String where = "_account_id=? AND _jid=?";
        String[] whereArgs = { String.valueOf(accountId), jid };

        rows = context.getContentResolver().update(CONTENT_URI, values, where,
                whereArgs);

        return rows;
    }

    /**
     * 更新为好友
     * 
     * @param context
     * @param accountId
     * @param jid
     * @param subscription
     * @return
     */
    public static int update2Friend(Context context, long accountId,
            String jid, String subscription) {

        // The caller's subscription is stored as given. If it is none, the row sits in friends for
        // queryFriendList and queryFriends2Map but is still excluded by queryFriends and
        // restoreFriendWithJid.
        int rows = 0;
        ContentValues values = new ContentValues();
        values.put("_team_name", "friends");
        values.put("_subscription", subscription);

        String where = "_account_id=? AND _jid=?";
        String[] whereArgs = { String.valueOf(accountId), jid };

        rows = context.getContentResolver().update(CONTENT_URI, values, where,
                whereArgs);

        return rows;
    }

    /**
     * Matches friends-team contacts whose nick name contains the filter anywhere; remark names are
     * not searched. A percent sign or underscore inside the filter acts as a LIKE wildcard, and a
     * null filter is concatenated as the text null.
     */
    public static List<MoContact> like(Context context, long accountId,
            String filter) {
        LinkedList<MoContact> result = new LinkedList<MoContact>();
        Cursor cursor = null;
        try {
            String selection = "_account_id=? AND _team_name=? AND "
                    + "_nick_name like ?";
            String[] selectionArgs = { String.valueOf(accountId), "friends",
                    "%" + filter + "%" };
            cursor = context.getContentResolver().query(CONTENT_URI, null,
                    selection, selectionArgs, null);

            while (cursor != null && cursor.moveToNext()) {
                MoContact c = new MoContact();
                c.restore(cursor);
                result.add(c);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 获取指定jid的NOTIFY URI
     * 
     * @param jid
     * @return
     */
    public static Uri getNotifyUri(String jid) {
        // Uri.withAppendedPath encodes the jid as a single path segment under NOTIFY_URI.
        return Uri.withAppendedPath(NOTIFY_URI, jid);
    }
    
    public static void notifyChange(Context context, String jid) {

        Uri uri = getNotifyUri(jid);
        // Delegates so that both overloads notify the same way.
        notifyChange(context, uri);
    }
    
    public static void notifyChange(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();

        // A null observer means no observer is excluded, so every one registered for this URI is
        // told of the change.
        cr.notifyChange(uri, null);
    }

    /**
     * Stores the switch as 1 or 0 on all rows of the account with this jid, which matches how
     * restore reads it back.
     */
    public static void updateNotify(Context context, long accountId, String jid, boolean onOff) {
        String where = "_account_id=? AND _jid=?";
        String[] whereArgs = { String.valueOf(accountId), jid };

        ContentValues values = new ContentValues();
        values.put("_notify_switch", onOff ? 1 : 0);

        context.getContentResolver().update(CONTENT_URI, values, where,
                whereArgs);
    }

}
