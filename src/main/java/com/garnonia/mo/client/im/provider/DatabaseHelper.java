/*
 * Builds the local IM SQLite schema in one pass. It creates tables keyed by account, two session
 * views that add the latest message and contact or group details, and triggers that keep counts
 * and vote read states in step with the rows they depend on. Because the triggers derive these
 * counts, writers change messages and sessions but never set unread counts themselves. An upgrade
 * drops everything and rebuilds it, so any version change discards all stored rows.
 */
package com.garnonia.mo.client.im.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * IM数据库：表、会话视图和未读数触发器。
 * <p>
 * 列名与各实体的toValues/restore一致。ImProvider用replace写入的表（search_historys, favorites,
 * groups, sessions, group_members, mofriends, map_search_historys, votes）都有唯一键，replace时替换已有记录。
 * sessions._unread_count、accounts._unread_count只由触发器维护（等于未读消息数），votes插入时由触发器生成vote_states记录。
 * </p>
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising the version runs onUpgrade, which wipes and recreates the whole database.
     */
    private static final String DATABASE_NAME = "mo_im.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Every table that onCreate creates, listed so onUpgrade can drop it. onCreate uses CREATE
     * TABLE without IF NOT EXISTS, so a new table must also be added here, or the rebuild fails
     * because the table already exists.
     */
    private static final String[] TABLES = { "accounts", "account_settings", "teams", "contacts", "search_historys",
            "favorites", "messages", "vilidate_messages", "public_accounts", "groups", "sessions", "group_members",
            "mofriends", "mo_notification", "map_search_historys", "votes", "vote_states", "mo_praise" };

    /** 某会话的未读消息数 */
    private static final String SESSION_UNREAD = "(SELECT COUNT(*) FROM messages m WHERE m._account_id=%1$s._account_id"
            + " AND m._owner_jid=%1$s._owner_jid AND m._flag_read=0)";

    /** 最后一条消息 */
    private static final String LAST_MESSAGE = "(SELECT _id FROM messages WHERE _account_id=s._account_id"
            + " AND _owner_jid=s._jid ORDER BY _msg_create_time_stamp DESC, _id DESC LIMIT 1)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _unread_count on an account is rewritten by the message triggers to the number of unread
        // messages across that account.
        db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, _name TEXT, _password TEXT,"
                + " _status INTEGER NOT NULL DEFAULT 0, _unread_count INTEGER NOT NULL DEFAULT 0, _token TEXT, _rn TEXT,"
                + " _uid TEXT, _jid TEXT, _nick_name TEXT, _current_timemillis INTEGER NOT NULL DEFAULT 0,"
                + " _default INTEGER NOT NULL DEFAULT 0)");

        // The notify and switch columns default to 1, so a new settings row starts with each of
        // them on.
        db.execSQL("CREATE TABLE account_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _account_id INTEGER NOT NULL DEFAULT 0, _feedback TEXT, _navigation_sort TEXT,"
                + " _navigation_hiden TEXT, _helper_edited TEXT, _notify_receive INTEGER NOT NULL DEFAULT 1,"
                + " _notify_show INTEGER NOT NULL DEFAULT 1, _qianbao_switch INTEGER NOT NULL DEFAULT 1,"
                + " _caiku_switch INTEGER NOT NULL DEFAULT 1, _hr_switch INTEGER NOT NULL DEFAULT 1)");

        db.execSQL("CREATE TABLE teams (_id INTEGER PRIMARY KEY AUTOINCREMENT, _account_id INTEGER NOT NULL DEFAULT 0,"
                + " _name TEXT)");

        // contacts has no unique key; the one-to-one session view takes one contact row per jid
        // with LIMIT 1, so a duplicate cannot repeat a session.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, _account_id INTEGER NOT NULL DEFAULT 0,"
                + " _jid TEXT, _user_name TEXT, _nick_name TEXT, _remark_name TEXT, _real_name TEXT, _mobile_phone TEXT,"
                + " _email TEXT, _sex TEXT, _signature TEXT, _heart_id TEXT, _region TEXT, _image_url TEXT,"
                + " _subscription TEXT, _team_name TEXT, _customid TEXT, _pinyin TEXT,"
                + " _notify_switch INTEGER NOT NULL DEFAULT 1, _user_tpye TEXT, _type INTEGER NOT NULL DEFAULT 0,"
                + " _last_modification INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX contacts_jid ON contacts (_account_id, _jid)");

        // Unique per account and content, so the same search written again with replace leaves one
        // row, carrying the newer _last_modification.
        db.execSQL("CREATE TABLE search_historys (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _account_id INTEGER NOT NULL DEFAULT 0, _content TEXT, _last_modification INTEGER NOT NULL DEFAULT 0,"
                + " UNIQUE (_account_id, _content))");

        // Unique per account and org code, so each org appears once in an account's favorites.
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, _account_id INTEGER NOT NULL DEFAULT 0,"
                + " _org_code TEXT, _org_name TEXT, _pinyin TEXT, _last_modification INTEGER NOT NULL DEFAULT 0,"
                + " UNIQUE (_account_id, _org_code))");

        // _owner_jid names the conversation a message belongs to, and _flag_read 0 marks it
        // unread. Together with _account_id these are the keys of the unread triggers and views,
        // and _msg_create_time_stamp orders messages when the latest one is chosen.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, _account_id INTEGER NOT NULL DEFAULT 0,"
                + " _owner_jid TEXT, _thread_id TEXT, _packet_id TEXT, _subject TEXT, _from TEXT, _to TEXT,"
                + " _sender_nickname TEXT, _content TEXT, _snippet TEXT, _flag_read INTEGER NOT NULL DEFAULT 0,"
                + " _states INTEGER NOT NULL DEFAULT 0, _upload_status INTEGER NOT NULL DEFAULT 0,"
                + " _download_status INTEGER NOT NULL DEFAULT 0, _local_path TEXT, _receive_time INTEGER NOT NULL DEFAULT 0,"
                + " _msd_id TEXT, _msg_proto TEXT, _msg_from TEXT, _msg_to TEXT, _msg_sender_uid TEXT,"
                + " _msg_create_time_stamp INTEGER NOT NULL DEFAULT 0, _msg_content_type INTEGER NOT NULL DEFAULT 0,"
                + " _msg_type TEXT, _msg_state INTEGER NOT NULL DEFAULT 0, _msg_totalTime INTEGER NOT NULL DEFAULT 0)");
        // Serves the per-conversation lookups of the unread counts and the latest-message
        // subquery.
        db.execSQL("CREATE INDEX messages_owner ON messages (_account_id, _owner_jid)");
        // Serves lookups by _msd_id. The index is not unique.
        db.execSQL("CREATE INDEX messages_msg_id ON messages (_msd_id)");

        // _visible defaults to 1, so a new validation message is shown until it is changed.
        db.execSQL("CREATE TABLE vilidate_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _account_id INTEGER NOT NULL DEFAULT 0, _from TEXT, _to TEXT, _status INTEGER NOT NULL DEFAULT 0,"
                + " _type INTEGER NOT NULL DEFAULT 0, _visible INTEGER NOT NULL DEFAULT 1, _remark_name TEXT,"
                + " _last_modification INTEGER NOT NULL DEFAULT 0)");

        db.execSQL("CREATE TABLE public_accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _account_id INTEGER NOT NULL DEFAULT 0, _jid TEXT, _NAME TEXT, _desc TEXT, _album_url TEXT,"
                + " _menu TEXT, _heart_id TEXT, _verification_type TEXT, _verification_content TEXT)");

        // A session whose _jid equals a group's _muc_id counts as a group session in both views.
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, _account_id INTEGER NOT NULL DEFAULT 0,"
                + " _muc_id TEXT, _muc_name TEXT, _muc_album_url TEXT, _room_password TEXT,"
                + " _notify_switch INTEGER NOT NULL DEFAULT 1, _group_type INTEGER NOT NULL DEFAULT 0,"
                + " _set_top INTEGER NOT NULL DEFAULT 0, UNIQUE (_account_id, _muc_id))");

        // One row per account and jid. _unread_count is set only by triggers, and _visibled 0
        // hides the session from both views.
        db.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, _account_id INTEGER NOT NULL DEFAULT 0,"
                + " _jid TEXT, _unread_count INTEGER NOT NULL DEFAULT 0, _set_top INTEGER NOT NULL DEFAULT 0,"
                + " _visibled INTEGER NOT NULL DEFAULT 1, _nofity_enabled INTEGER NOT NULL DEFAULT 1, _draft TEXT,"
                + " _last_update INTEGER NOT NULL DEFAULT 0, _last_set_top_time INTEGER NOT NULL DEFAULT 0,"
                + " UNIQUE (_account_id, _jid))");

        // Unique per account, group and member jid, so rewriting a member with replace overwrites
        // the existing row instead of adding one.
        db.execSQL("CREATE TABLE group_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _account_id INTEGER NOT NULL DEFAULT 0, _muc_id TEXT, _muc_jid TEXT, _nick_name TEXT,"
                + " _album_url TEXT, _user_type TEXT, _role TEXT, _last_update INTEGER NOT NULL DEFAULT 0,"
                + " UNIQUE (_account_id, _muc_id, _muc_jid))");

        // Unique per account and uid. _is_im holds the 0 or 1 written by the friend tasks.
        db.execSQL("CREATE TABLE mofriends (_id INTEGER PRIMARY KEY AUTOINCREMENT, _account_id INTEGER NOT NULL DEFAULT 0,"
                + " _friend_um TEXT, _sur_name TEXT, _borrow_org TEXT, _is_im INTEGER NOT NULL DEFAULT 0, _pinyin TEXT,"
                + " UNIQUE (_account_id, _friend_um))");

        // 与net.pojo.MoNotification一致
        db.execSQL("CREATE TABLE mo_notification (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _account_id INTEGER NOT NULL DEFAULT 0, _sys_name TEXT, _device_id TEXT,"
                + " _unread INTEGER NOT NULL DEFAULT 0, _um_id TEXT, _msg_id TEXT, _APP_ID TEXT, _source TEXT,"
                + " _source_id TEXT, _msg_body TEXT, _mid TEXT, _subject TEXT, _state INTEGER NOT NULL DEFAULT 0,"
                + " _unread_flag INTEGER NOT NULL DEFAULT 0, _msg_count INTEGER NOT NULL DEFAULT 0,"
                + " _msg_type INTEGER NOT NULL DEFAULT 0, _title TEXT, _subhead TEXT, _content_url TEXT, _img_url TEXT,"
                + " _page_url TEXT, _send_date INTEGER NOT NULL DEFAULT 0, _flow_id TEXT, _task_flow_id TEXT,"
                + " _task_id TEXT, _second_title TEXT, _task_sort_id TEXT)");
        // Serves lookups of notifications by account and system name.
        db.execSQL("CREATE INDEX mo_notification_account_sys ON mo_notification (_account_id, _sys_name)");

        db.execSQL("CREATE TABLE map_search_historys (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _account_id INTEGER NOT NULL DEFAULT 0, _content TEXT, _last_modification INTEGER NOT NULL DEFAULT 0,"
                + " UNIQUE (_account_id, _content))");

        // _vote_id is unique across all accounts. Inserting a vote creates its vote_states row,
        // and deleting it removes that row.
        db.execSQL("CREATE TABLE votes (_id INTEGER PRIMARY KEY AUTOINCREMENT, _vote_id TEXT UNIQUE, _group_jid TEXT,"
                + " _creater_uid TEXT, _creater_dept TEXT, _creater_name TEXT, _creater_time INTEGER NOT NULL DEFAULT 0,"
                + " _content TEXT, _status TEXT, _last_modification INTEGER NOT NULL DEFAULT 0)");

        // Keyed by _vote_id alone. _readed starts at 0, meaning unread.
        db.execSQL("CREATE TABLE vote_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, _vote_id TEXT UNIQUE,"
                + " _readed INTEGER NOT NULL DEFAULT 0)");

        // Upload progress for this table is kept in upload_status.
        db.execSQL("CREATE TABLE mo_praise (_id INTEGER PRIMARY KEY AUTOINCREMENT, _um_id TEXT, _device_id TEXT,"
                + " _version_code TEXT, upload_status INTEGER NOT NULL DEFAULT 0)");

        // Triggers need their tables to exist, so views and triggers are created after every
        // table.
        createViews(db);
        createTriggers(db);
    }

    private void createViews(SQLiteDatabase db) {
        // 单聊会话：可见、且不是群的会话，带联系人信息和最后一条消息
        db.execSQL("CREATE VIEW v_c_sessions AS SELECT s.*, c._nick_name AS _nick_name,"
                + " c._remark_name AS _remark_name, c._image_url AS _image_url, m._snippet AS _snippet,"
                + " m._states AS _states FROM sessions s"
                + " LEFT JOIN contacts c ON c._id = (SELECT _id FROM contacts WHERE _account_id=s._account_id"
                + " AND _jid=s._jid LIMIT 1)"
                + " LEFT JOIN messages m ON m._id = " + LAST_MESSAGE
                + " WHERE s._visibled=1 AND s._jid NOT IN (SELECT _muc_id FROM groups WHERE _account_id=s._account_id)");

        // 群会话：可见、且在群表中的会话，带群信息和最后一条消息
        db.execSQL("CREATE VIEW v_g_sessions AS SELECT s.*, g._muc_name AS _muc_name,"
                + " g._muc_album_url AS _muc_album_url, g._room_password AS _room_password, m._snippet AS _snippet,"
                + " m._states AS _states, m._sender_nickname AS _sender_nickname FROM sessions s"
                + " JOIN groups g ON g._account_id=s._account_id AND g._muc_id=s._jid"
                + " LEFT JOIN messages m ON m._id = " + LAST_MESSAGE
                + " WHERE s._visibled=1");
    }

    private void createTriggers(SQLiteDatabase db) {
        // 会话未读数 = 该会话未读消息数；帐号未读数 = 该帐号未读消息数
        String sessionByNew = "UPDATE sessions SET _unread_count=" + String.format(SESSION_UNREAD, "new")
                + " WHERE _account_id=new._account_id AND _jid=new._owner_jid;";
        // Each statement recounts from scratch instead of adding or subtracting, so any mix of
        // inserts, updates and deletes leaves the counts equal to the unread rows. String.format
        // puts new or old in place of %1$s, giving for example new._account_id.
        String sessionByOld = "UPDATE sessions SET _unread_count=" + String.format(SESSION_UNREAD, "old")
                + " WHERE _account_id=old._account_id AND _jid=old._owner_jid;";
        String accountByNew = "UPDATE accounts SET _unread_count=(SELECT COUNT(*) FROM messages m"
                + " WHERE m._account_id=new._account_id AND m._flag_read=0) WHERE _id=new._account_id;";
        String accountByOld = "UPDATE accounts SET _unread_count=(SELECT COUNT(*) FROM messages m"
                + " WHERE m._account_id=old._account_id AND m._flag_read=0) WHERE _id=old._account_id;";

        // Only an unread insert can change a count, so inserting a message that is already read
        // does not fire this trigger.
        db.execSQL("CREATE TRIGGER messages_insert_unread AFTER INSERT ON messages WHEN new._flag_read=0 BEGIN "
                + sessionByNew + accountByNew + " END");
        // Fires on changes to the read flag, owner or account. It recounts both the old and the
        // new session and account, so moving a message between conversations updates both sides.
        // Marking one of three unread messages read sets its session's count to 2.
        db.execSQL("CREATE TRIGGER messages_update_unread AFTER UPDATE OF _flag_read, _owner_jid, _account_id"
                + " ON messages BEGIN " + sessionByOld + sessionByNew + accountByOld + accountByNew + " END");
        // Deleting a message that was already read cannot change a count, so only unread deletes
        // recount.
        db.execSQL("CREATE TRIGGER messages_delete_unread AFTER DELETE ON messages WHEN old._flag_read=0 BEGIN "
                + sessionByOld + accountByOld + " END");
        // replace会重建会话记录，重新计算
        db.execSQL("CREATE TRIGGER sessions_insert_unread AFTER INSERT ON sessions BEGIN"
                + " UPDATE sessions SET _unread_count=(SELECT COUNT(*) FROM messages m"
                + " WHERE m._account_id=new._account_id AND m._owner_jid=new._jid AND m._flag_read=0)"
                + " WHERE _id=new._id; END");

        // 每个投票有一条未读状态
        db.execSQL("CREATE TRIGGER votes_insert_state AFTER INSERT ON votes BEGIN"
                + " INSERT OR IGNORE INTO vote_states (_vote_id, _readed) VALUES (new._vote_id, 0); END");
        // Deleting a vote removes its state row, so a later insert with the same _vote_id starts
        // again as unread.
        db.execSQL("CREATE TRIGGER votes_delete_state AFTER DELETE ON votes BEGIN"
                + " DELETE FROM vote_states WHERE _vote_id=old._vote_id; END");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Views are dropped before the tables they read. Dropping a table also drops its indexes
        // and triggers. onCreate then builds the schema on an empty database, and all stored rows
        // are lost.
        db.execSQL("DROP VIEW IF EXISTS v_c_sessions");
        db.execSQL("DROP VIEW IF EXISTS v_g_sessions");
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
