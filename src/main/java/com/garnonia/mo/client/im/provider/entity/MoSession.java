/*
 * Maps one chat session row between the session table, reached through the content provider, and a
 * plain object, and builds display rows for the session list. save inserts while the id is still
 * -1 and keeps the returned row id, otherwise it updates the row at getUri(). restore fills the
 * fields from a cursor positioned on a row, and toValues does the reverse but leaves out the id
 * and the unread count. Every static helper filters by account id. The two list queries also read
 * contact or group columns by literal name, so the contact and group URIs must return those
 * columns next to the session columns.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.fragment.SessionFragment;
import com.garnonia.mo.client.im.ui.parser.ChatMessageTextParser;
import com.garnonia.mo.client.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MoSession implements SessionColumn {
    // 本地数据库专用主键
    private long id = -1;
    // 账号表主键id
    private long accountId;
    // 会话全局地址
    private String jid;
    // 置顶标识
    private boolean topped;
    // 可视化标识
    private boolean visibled;
    // 会话最后更新时间
    private long lastUpdate;
    // 未读消息数
    private int unreadCount;
    // 草稿信息
    private String draft;
    // 上次设置置顶的时间
    private long lastSetTopTime;
    // 是否接收通知
    private boolean nofityEnabled = true;
    
    public MoSession() {
    }

    public boolean isNofityEnabled() {
        return nofityEnabled;
    }

    public void setNofityEnabled(boolean nofityEnabled) {
        this.nofityEnabled = nofityEnabled;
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

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isTopped() {
        return topped;
    }

    public void setTopped(boolean topped) {
        this.topped = topped;
    }

    public boolean isVisibled() {
        return visibled;
    }

    public void setVisibled(boolean visibled) {
        this.visibled = visibled;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getLastSetTopTime() {
        return lastSetTopTime;
    }

    public void setLastSetTopTime(long lastSetTopTime) {
        this.lastSetTopTime = lastSetTopTime;
    }

    @Override
    public Uri getUri() {
        // Appends the id to the session URI; before the first save the id is -1, which gives a URI
        // ending in /-1.
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public void save(Context context) {
        // The id chooses between update and insert, so a restored or already saved object updates
        // its own row and a new one is inserted.
        if (id != -1) {
            // 更新
            ContentValues values = toValues();
            context.getContentResolver().update(getUri(), values, null, null);
        } else {
            // 插入
            ContentValues values = toValues();
            Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
            // Relies on the insert Uri ending in the numeric row id; keeping it makes the next
            // save update this row instead of inserting a second one.
            setId(Long.parseLong(uri.getLastPathSegment()));
        }
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_ID, accountId);
        values.put(JID, getJid());
        values.put(LAST_UPDATE_TIMEMILLIS, getLastUpdate());
        // Booleans are stored as 1 or 0; restore compares with 1, so any other stored value reads
        // back as false.
        values.put(SET_TOP, isTopped() ? 1 : 0);
        values.put(VISIBLED, isVisibled() ? 1 : 0);
        values.put(DRAFT, getDraft());
        values.put(LAST_SET_TOP_TIME, getLastSetTopTime());
        // The flags are 1 and 0, which matches the == 1 test in restore.
        values.put(NOFITY_ENABLED, isNofityEnabled() ? FLAG_NOFITY_ENABLED 
                : FLAG_UN_NOFITY_ENABLED);
        return values;
    }

    @Override
    public void restore(Cursor cursor) {
        // Columns are looked up by name on every call, so the cursor must contain each column read
        // here; the joined cursors in both list queries are restored through this same method.
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
        setJid(cursor.getString(cursor.getColumnIndex(JID)));
        setUnreadCount(cursor.getInt(cursor.getColumnIndex(UNREAD_COUNT)));
        setDraft(cursor.getString(cursor.getColumnIndex(DRAFT)));
        setTopped(cursor.getInt(cursor.getColumnIndex(SET_TOP)) == 1);
        setVisibled(cursor.getInt(cursor.getColumnIndex(VISIBLED)) == 1);
        setLastUpdate(cursor.getLong(cursor.getColumnIndex(LAST_UPDATE_TIMEMILLIS)));
        setLastSetTopTime(cursor.getLong(cursor.getColumnIndex(LAST_SET_TOP_TIME)));
        setNofityEnabled(cursor.getInt(cursor.getColumnIndex(NOFITY_ENABLED)) == 1);
    }

    @Override
    public void delete(Context context) {
        // An unsaved object has no row, so nothing is deleted.
        if (id != -1) {
            context.getContentResolver().delete(getUri(), null, null);
        }
    }
    
    /**
     * Looks up the session for one account and jid through the content provider; it returns null
     * when no row matches and uses only the first row when several match.
     */
    public static MoSession restoreWithJid(Context context, long accountId, String jid) {
        MoSession session  = null;
        Cursor cursor = null;
        try {
            String selection = ACCOUNT_ID + "=? AND " + JID + "=?";
            String[] selectionArgs = {String.valueOf(accountId), jid};
            cursor = context.getContentResolver().query(CONTENT_URI, null, selection, 
                    selectionArgs, null);
            // The loop runs at most once, because moveToFirst lands on the first row and the break
            // ends it, so it acts as an if.
            while (cursor != null && cursor.moveToFirst()) {
                session = new MoSession();
                session.restore(cursor);
                break;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return session;
    }
    
    /**
     * Same lookup as the provider version, but it queries the table directly through the given
     * database and bypasses the content provider.
     */
    public static MoSession restoreWithJid(SQLiteDatabase db, long accountId, String jid) {
        MoSession session  = null;
        Cursor cursor = null;
        try {
            String selection = ACCOUNT_ID + "=? AND " + JID + "=?";
            String[] selectionArgs = {String.valueOf(accountId), jid};
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
            while (cursor != null && cursor.moveToFirst()) {
                session = new MoSession();
                session.restore(cursor);
                break;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return session;
    }

    /**
     * Returns the account's sessions whose VISIBLED is 1, in the provider's default order since no
     * sort is given; rows hidden by update2hide are left out, and the list is empty when none
     * match.
     */
    public static List<MoSession> queryAllVisibled(Context context, long accountId) {
        List<MoSession> results = new ArrayList<MoSession>();
        Cursor cursor = null;
        try {
            String selection = ACCOUNT_ID + "=? AND " + VISIBLED + "=?";
            String[] selectionArgs = {String.valueOf(accountId), String.valueOf(FLAG_VISIBLED)};
            cursor = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                MoSession session = new MoSession();
                session.restore(cursor);
                results.add(session);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }
    
    /**
     * Builds one UiSession per row of the contact session URI for the account, with no sort order
     * requested.
     */
    public static List<SessionFragment.UiSession> queryContactSession(Context context, long accountId) {
        List<SessionFragment.UiSession> results = new ArrayList<SessionFragment.UiSession>();
        Cursor cursor = null;
        try {
            ChatMessageTextParser textParser = new ChatMessageTextParser(context);
            String selection = ACCOUNT_ID + "=?";
            String[] selectionArgs = {String.valueOf(accountId)};
            cursor = context.getContentResolver().query(CONTENT_URI_CONTACT, null, selection, 
                    selectionArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                SessionFragment.UiSession s = new SessionFragment.UiSession();
                s.session = new MoSession();
                s.session.restore(cursor);
                s.id = s.session.id;
                s.jid = s.session.jid;
                // 1 marks contact rows; the group query uses 3.
                s.type = 1;
                // Uses the nick name and falls back to the remark name when the nick is null or
                // empty.
                s.name = cursor.getString(cursor.getColumnIndex("_nick_name"));
                if (TextUtils.isEmpty(s.name)) {
                    s.name = cursor.getString(cursor.getColumnIndex("_remark_name"));
                }
                s.headUrl = cursor.getString(cursor.getColumnIndex("_image_url"));
                s.headResId = R.drawable.ic_contact_head_default;
                // For example, 0 unread gives showUnread false and the text "0", 7 gives "7", and
                // 150 gives "99+"; the ternary mixes a String and an int, so String.valueOf
                // receives an Object in both cases.
                s.showUnread = s.session.getUnreadCount() > 0;
                s.unreadCount = String.valueOf(s.session.getUnreadCount() > 99 ? "99+" : 
                    s.session.getUnreadCount());
                s.topped = s.session.isTopped();
                s.lastToppedTime = s.session.getLastSetTopTime();
                String snippet = cursor.getString(cursor.getColumnIndex("_snippet"));
                // With no snippet, content keeps whatever value UiSession was created with.
                if (!TextUtils.isEmpty(snippet)) {
                    s.content = textParser.parserEmoji2(snippet);
                    String content = s.content.toString();
                    // A snippet that looks like an image reference is replaced by a fixed hint
                    // text instead of being shown raw: one with an [IMG] marker, the message
                    // domain, or a Windows roaming image folder path.
                    if (content.contains("[IMG]") 
                            || content.contains(MoMessage.getDomain())
                            || content.contains("\\AppData\\Roaming\\快乐平安\\image\\")) {
                        s.content = context.getString(R.string.error_img_not_open, 
                                context.getString(R.string.pc_send_img_tip));
                    }
                }
                s.states = cursor.getInt(cursor.getColumnIndex("_states"));
                // uiTime holds the formatted text, while timestamp keeps the raw value.
                s.uiTime = DateUtils.formatTime(s.session.getLastUpdate());
                s.timestamp = s.session.getLastUpdate();
                s.topTextResId = s.session.isTopped() ? R.string.im_session_sides_item_top_cancel : 
                    R.string.im_session_sides_item_top;
                // getColor resolves the colour straight away, so this field receives a colour
                // value: the topped colour for topped sessions and white for the others.
                s.backgroundResId = context.getResources().getColor(s.session.isTopped() ? 
                        R.color.session_topped : android.R.color.white);
                s.msgType = 2;
                results.add(s);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }
    
    /**
     * Works the same way as the contact query but reads the group session URI, sets type 3, and
     * takes the group's name and album URL.
     */
    public static List<SessionFragment.UiSession> queryGroupSession(Context context, long accountId) {
        List<SessionFragment.UiSession> results = new ArrayList<SessionFragment.UiSession>();
        Cursor cursor = null;
        try {
            ChatMessageTextParser textParser = new ChatMessageTextParser(context);
            String selection = ACCOUNT_ID + "=?";
            String[] selectionArgs = {String.valueOf(accountId)};
            cursor = context.getContentResolver().query(CONTENT_URI_GROUP, null, selection, 
                    selectionArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                SessionFragment.UiSession s = new SessionFragment.UiSession();
                s.session = new MoSession();
                s.session.restore(cursor);
                s.id = s.session.id;
                s.jid = s.session.jid;
                s.type = 3;
                s.name = cursor.getString(cursor.getColumnIndex("_muc_name"));
                s.headUrl = cursor.getString(cursor.getColumnIndex("_muc_album_url"));
                s.headResId = R.drawable.ic_contact_head_default;
                // A non-empty room password marks the group as encrypted; a null or empty one does
                // not.
                s.encrypted = !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("_room_password")));
                s.showUnread = s.session.getUnreadCount() > 0;
                s.unreadCount = String.valueOf(s.session.getUnreadCount() > 99 ? "99+" : 
                    s.session.getUnreadCount());
                s.topped = s.session.isTopped();
                s.lastToppedTime = s.session.getLastSetTopTime();
                String snippet = cursor.getString(cursor.getColumnIndex("_snippet"));
                if (!TextUtils.isEmpty(snippet)) {
                    s.content = textParser.parserEmoji2(snippet);
                    String content = s.content.toString();
                    if (content.contains("[IMG]") 
                            || content.contains(MoMessage.getDomain())
                            || content.contains("\\AppData\\Roaming\\快乐平安\\image\\")) {
                        // Unlike the contact case, the hint names the sender taken from the row,
                        // and that value may be null.
                        String senderName = cursor.getString(cursor.getColumnIndex(
                                "_sender_nickname"));
                        s.content = context.getString(R.string.error_img_not_open, senderName);
                    }
                }
                s.states = cursor.getInt(cursor.getColumnIndex("_states"));
                s.uiTime = DateUtils.formatTime(s.session.getLastUpdate());
                s.timestamp = s.session.getLastUpdate();
                s.topTextResId = s.session.isTopped() ? R.string.im_session_sides_item_top_cancel : 
                    R.string.im_session_sides_item_top;
                s.backgroundResId = context.getResources().getColor(s.session.isTopped() ? 
                        R.color.session_topped : android.R.color.white);
                s.msgType = 2;
                results.add(s);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Removes every session row of the account through the provider.
     */
    public static void deleteAll(Context context, long accountId) {
        String where = ACCOUNT_ID + "=?";
        String[] whereArgs = {String.valueOf(accountId)};
        context.getContentResolver().delete(CONTENT_URI, where, whereArgs);
    }

    /**
     * Hides the session instead of deleting it: only VISIBLED is written, set to 0 on the matching
     * rows, which drops them from queryAllVisibled.
     */
    public static void update2hide(Context context, long accountId, String jid) {
        ContentValues values = new ContentValues();
        values.put(VISIBLED, FLAG_UNVISIBLED);
        String where = ACCOUNT_ID + "=? AND " + JID + "=?";
        String[] selectionArgs = {String.valueOf(accountId), jid};
        context.getContentResolver().update(CONTENT_URI, values, where, selectionArgs);
    }
}
