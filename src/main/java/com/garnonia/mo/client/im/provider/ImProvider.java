/*
 * Exposes the app's local SQLite tables for accounts, contacts, messages, sessions, groups, votes
 * and related records through Android's content-provider interface. A static UriMatcher turns each
 * request URI into an integer code, and insert, query, update and delete switch on that code to
 * pick a table or view and any extra steps. Codes ending in _ID narrow the caller's selection to
 * one row through builderWhere. One DatabaseHelper, created in onCreate, supplies the database to
 * every method. Some writes also stamp times, keep at most one default account, create or refresh
 * a chat session with each new message, or ask ImService to react to account changes, and changes
 * are announced to observers of the affected URI; applyBatch wraps a list of operations in one
 * outer transaction.
 */
package com.garnonia.mo.client.im.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.garnonia.mo.client.fcs.map.MapSearchHistoryColumn;
import com.garnonia.mo.client.im.ImService;
import com.garnonia.mo.client.im.provider.entity.FavoriteColumn;
import com.garnonia.mo.client.im.provider.entity.GroupColumn;
import com.garnonia.mo.client.im.provider.entity.GroupMemberColumn;
import com.garnonia.mo.client.im.provider.entity.MoAccount;
import com.garnonia.mo.client.im.provider.entity.MoAccountSetting;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoFriendColum;
import com.garnonia.mo.client.im.provider.entity.MoImContent;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.provider.entity.MoNotificationColum;
import com.garnonia.mo.client.im.provider.entity.MoPublicAccount;
import com.garnonia.mo.client.im.provider.entity.MoSession;
import com.garnonia.mo.client.im.provider.entity.SearchHistoryColumn;
import com.garnonia.mo.client.im.provider.entity.SessionColumn;
import com.garnonia.mo.client.im.provider.entity.ValidateMessage;
import com.garnonia.mo.client.im.provider.entity.Vote;
import com.garnonia.mo.client.im.provider.entity.VoteColumn;
import com.garnonia.mo.client.util.Logging;

import java.util.ArrayList;

/**
 * Every request method reads openHelper without a null check, so it relies on the platform calling
 * onCreate before any of them. Any URI whose code has no case in a given method ends in that
 * method's default branch and throws IllegalArgumentException.
 */
public class ImProvider extends ContentProvider {

    public static final String TAG = ImProvider.class.getSimpleName();
    /**
     * Match codes returned by URI_MATCHER. In most pairs the base code selects a whole table and
     * the next number selects one row by the numeric id at the end of the path, e.g. ACCOUNT 1 for
     * .../account and ACCOUNT_ID 2 for .../account/5. The values only need to differ from each
     * other, because they are used solely as switch labels.
     */
    private static final int ACCOUNT = 1;
    private static final int ACCOUNT_ID = 2;
    private static final int ACCOUNT_SETTING = 3;
    private static final int ACCOUNT_SETTING_ID = 4;

    private static final int TEAM = 100;
    private static final int TEAM_ID = 101;

    private static final int CONTACT = 200;
    private static final int CONTACT_ID = 201;

    private static final int SEARCH_HISTORY = 202;
    private static final int SEARCH_HISTORY_ID = 203;

    private static final int FAVORITE = 204;
    private static final int FAVORITE_ID = 205;

    private static final int MESSAGE = 300;
    private static final int MESSAGE_ID = 301;

    private static final int VALIDATE_MESSAGE = 400;
    private static final int VALIDATE_MESSAGE_ID = 401;

    private static final int PUBLIC_ACCOUNT = 500;
    private static final int PUBLIC_ACCOUNT_ID = 501;

    private static final int GROUP = 600;
    private static final int GROUP_ID = 601;

    private static final int SESSION = 700;
    private static final int SESSION_ID = 701;
    /**
     * These two codes map to v_c_sessions and v_g_sessions. Only query has cases for them, so
     * insert, update and delete on these paths throw.
     */
    private static final int SESSION_CONTACT = 702;
    private static final int SESSION_GROUP = 703;

    private static final int GROUP_MEMBER = 800;
    private static final int GROUP_MEMBER_ID = 801;

    private static final int MO_FRIEND = 900;
    private static final int MO_FRIEND_ID = 901;

    private static final int MO_NOTIFICATION = 1000;
    private static final int MO_NOTIFICATION_ID = 1001;

    private static final int MAP_SEARCH_HISTORY = 1002;
    private static final int MAP_SEARCH_HISTORY_ID = 1003;

    // 投票明细
    private static final int VOTE = 1004;
    /**
     * Neither vote code has a single-row form; vote_states can be queried, updated and deleted by
     * selection, but insert has no case for it.
     */
    private static final int VOTE_STATE = 1005;

    /**
     * Only URIs carrying exactly this authority can match; any other authority gives NO_MATCH and
     * reaches the default branch of each switch.
     */
    public static final String AUTHORITIE = "com.garnonia.mo.client.ims";
    public static final Uri CONTENT_URI = MoImContent.IM_CONTENT_URI;
    private static final UriMatcher URI_MATCHER;

    static {
        // NO_MATCH is the result for the root and for every path not registered below, so unknown
        // paths fall through to IllegalArgumentException rather than touching a table.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITIE, "account", ACCOUNT);
        // The # wildcard matches a single path segment made only of digits, so .../account/5 maps
        // to ACCOUNT_ID while .../account/abc matches nothing. builderWhere depends on this to put
        // the segment straight into SQL.
        URI_MATCHER.addURI(AUTHORITIE, "account" + "/#", ACCOUNT_ID);
        URI_MATCHER.addURI(AUTHORITIE, "team", TEAM);
        URI_MATCHER.addURI(AUTHORITIE, "team" + "/#", TEAM_ID);
        URI_MATCHER.addURI(AUTHORITIE, "contact", CONTACT);
        URI_MATCHER.addURI(AUTHORITIE, "contact" + "/#", CONTACT_ID);
        URI_MATCHER.addURI(AUTHORITIE, "search_historys", SEARCH_HISTORY);
        URI_MATCHER.addURI(AUTHORITIE, "search_historys" + "/#", SEARCH_HISTORY_ID);
        URI_MATCHER.addURI(AUTHORITIE, "favorites", FAVORITE);
        URI_MATCHER.addURI(AUTHORITIE, "favorites" + "/#", FAVORITE_ID);
        URI_MATCHER.addURI(AUTHORITIE, "message", MESSAGE);
        URI_MATCHER.addURI(AUTHORITIE, "message" + "/#", MESSAGE_ID);
        URI_MATCHER.addURI(AUTHORITIE, "validate_message", VALIDATE_MESSAGE);
        URI_MATCHER.addURI(AUTHORITIE, "validate_message" + "/#",
                VALIDATE_MESSAGE_ID);
        URI_MATCHER.addURI(AUTHORITIE, "public_account", PUBLIC_ACCOUNT);
        URI_MATCHER.addURI(AUTHORITIE, "public_account" + "/#", PUBLIC_ACCOUNT_ID);
        URI_MATCHER.addURI(AUTHORITIE, "group", GROUP);
        URI_MATCHER.addURI(AUTHORITIE, "group" + "/#", GROUP_ID);
        URI_MATCHER.addURI(AUTHORITIE, "session", SESSION);
        URI_MATCHER.addURI(AUTHORITIE, "session" + "/#", SESSION_ID);
        URI_MATCHER.addURI(AUTHORITIE, "group_member", GROUP_MEMBER);
        URI_MATCHER.addURI(AUTHORITIE, "group_member" + "/#", GROUP_MEMBER_ID);
        // The path segment is spelled mo_firend while the table it reaches is mofriends; callers
        // have to build URIs with the path spelling.
        URI_MATCHER.addURI(AUTHORITIE, "mo_firend", MO_FRIEND);
        URI_MATCHER.addURI(AUTHORITIE, "mo_firend" + "/#", MO_FRIEND_ID);
        URI_MATCHER.addURI(AUTHORITIE, "account_setting", ACCOUNT_SETTING);
        URI_MATCHER.addURI(AUTHORITIE, "account_setting" + "/#", ACCOUNT_SETTING_ID);

        URI_MATCHER.addURI(AUTHORITIE, "notify", MO_NOTIFICATION);
        URI_MATCHER.addURI(AUTHORITIE, "notify" + "/#", MO_NOTIFICATION_ID);

        // No /# forms are registered for the two session views, so they can only be read with the
        // caller's own selection.
        URI_MATCHER.addURI(AUTHORITIE, "session_contact", SESSION_CONTACT);
        URI_MATCHER.addURI(AUTHORITIE, "session_group", SESSION_GROUP);
        URI_MATCHER.addURI(AUTHORITIE, "map_search_historys", MAP_SEARCH_HISTORY);
        URI_MATCHER.addURI(AUTHORITIE, "map_search_historys" + "/#", MAP_SEARCH_HISTORY_ID);
        // votes and vote_states are registered without /# forms, so every vote operation works
        // through a selection rather than a row id in the path.
        URI_MATCHER.addURI(AUTHORITIE, "votes", VOTE);
        URI_MATCHER.addURI(AUTHORITIE, "vote_states", VOTE_STATE);
    }

    /**
     * Set once in onCreate and then shared by every request method and by applyBatch.
     */
    private DatabaseHelper openHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is built here; returning true tells the platform the provider started.
        openHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI, so callers cannot use getType to tell a single row
        // from a collection.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Tables written with replace (search histories, favorites, groups, sessions, group
        // members, mofriends, notifications, map search histories) use SQLite's REPLACE conflict
        // handling: a row clashing on a unique or primary key is deleted and the new one inserted,
        // so columns left out of values take their defaults rather than keeping old data. The
        // other tables use plain insert. Both calls return the new row id, or -1 when SQLite
        // reports failure without throwing.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        long id;
        // Stays null when a transactional branch below catches an exception, which skips the
        // change notification and makes insert return null.
        Uri resultUri = null;
        switch (URI_MATCHER.match(uri)) {
            case ACCOUNT: {
                try {
                    // Clearing the old default and inserting the new account share one
                    // transaction, so if the insert throws the old default flag is kept.
                    db.beginTransaction();
                    // startService is a control flag for this provider: it is read and then
                    // removed so it is not written as a column. getAsBoolean gives null when the
                    // key is absent and the unboxing then throws; the catch logs it, the
                    // transaction rolls back and insert returns null, so callers must always
                    // supply the key.
                    boolean isNeedStartService = values.getAsBoolean("startService");
                    values.remove("startService");
                    // _default must also be present, for the same unboxing reason. When it is 1,
                    // every existing account is first set to 0, so after the commit the new row is
                    // the only default; e.g. A(1) and B(0) plus a new C(1) end as A(0), B(0),
                    // C(1).
                    if (values.getAsInteger("_default") == 1) {
                        ContentValues value = new ContentValues();
                        value.put("_default", 0);
                        db.update("accounts", value, null, null);
                    }
                    id = db.insert("accounts", null, values);
                    db.setTransactionSuccessful();

                    // Appends the new row id to MoAccount.CONTENT_URI, e.g. row 7 gives that URI
                    // plus /7, and this is the URI announced below.
                    resultUri = ContentUris.withAppendedId(MoAccount.CONTENT_URI, id);
                    // ImService is told after the transaction is marked successful but before
                    // endTransaction commits it.
                    if (isNeedStartService) {
                        ImService.actionLoginStatusChange(getContext());
                    }
                } catch (Exception e) {
                    Logging.w("", e);
                } finally {
                    db.endTransaction();
                }

            }
            break;

            case CONTACT: {
                // The provider stamps _last_modification with the current epoch milliseconds,
                // overwriting any value the caller put under that key.
                values.put("_last_modification", System.currentTimeMillis());
                id = db.insert("contacts", null, values);
                resultUri = ContentUris.withAppendedId(MoContact.CONTENT_URI, id);
            }
            break;

            case SEARCH_HISTORY: {
                id = db.replace("search_historys", null, values);
                resultUri = ContentUris.withAppendedId(SearchHistoryColumn.CONTENT_URI, id);
            }
            break;

            case FAVORITE: {
                id = db.replace("favorites", null, values);
                resultUri = ContentUris.withAppendedId(FavoriteColumn.CONTENT_URI, id);
            }
            break;

            case MESSAGE: {
                try {
                    // A message insert also maintains the conversation list: the session for this
                    // account and owner jid is created or refreshed in the same transaction as the
                    // message row, so an exception anywhere in the block discards both.
                    db.beginTransaction();
                    // _account_id must be present; getAsLong returns null otherwise and the
                    // unboxing throws, which rolls back and leaves insert returning null.
                    long accountId = values.getAsLong("_account_id");
                    String sessionJid = values.getAsString("_owner_jid");
                    // A null result is taken to mean no session exists yet for this account and
                    // jid, and a new one is built from the same two values.
                    MoSession session = MoSession.restoreWithJid(db, accountId, sessionJid);
                    if (session == null) {
                        session = new MoSession();
                        session.setAccountId(values.getAsLong("_account_id"));
                        session.setJid(values.getAsString("_owner_jid"));
                        session.setLastUpdate(System.currentTimeMillis());
                        // Both new and existing sessions are marked visible and given the current
                        // time, so a new message brings its session back into view even if it had
                        // been hidden.
                        session.setVisibled(true);
                        db.insert("sessions", null, session.toValues());
                    } else {
                        session.setLastUpdate(System.currentTimeMillis());
                        session.setVisibled(true);
                        // The selection is built as _id=<session id>, e.g. _id=12, with no
                        // arguments, and the whole session row is written back from toValues.
                        StringBuilder selection = new StringBuilder()
                                .append("_id")
                                .append("=").append(session.getId());
                        db.update("sessions", session.toValues(),
                                selection.toString(), null);
                    }

                    // The receive time is always set by the provider at insert, overwriting any
                    // caller value.
                    values.put("_receive_time", System.currentTimeMillis());
                    id = db.insert("messages", null, values);
                    resultUri = ContentUris.withAppendedId(MoMessage.CONTENT_URI, id);

                    // Marked successful only after the message insert, so an exception from either
                    // the session work or the message insert rolls back the other.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logging.w("", e);
                } finally {
                    db.endTransaction();
                }
            }
            break;

            case VALIDATE_MESSAGE: {
                values.put("_last_modification", System.currentTimeMillis());
                // The table name is used exactly as spelled, matching every other access to it in
                // this class; the modification time is stamped as for contacts.
                id = db.insert("vilidate_messages", null, values);
                resultUri = ContentUris.withAppendedId(ValidateMessage.CONTENT_URI, id);
            }
            break;

            case PUBLIC_ACCOUNT: {
                id = db.insert("public_accounts", null, values);
                resultUri = ContentUris.withAppendedId(MoPublicAccount.CONTENT_URI, id);
            }
            break;

            case GROUP: {
                id = db.replace("groups", null, values);
                resultUri = ContentUris.withAppendedId(GroupColumn.CONTENT_URI, id);
            }
            break;

            case SESSION: {
                id = db.replace("sessions", null, values);
                resultUri = ContentUris.withAppendedId(SessionColumn.CONTENT_URI, id);
            }
            break;

            case GROUP_MEMBER: {
                id = db.replace("group_members", null, values);
                resultUri = ContentUris.withAppendedId(GroupMemberColumn.CONTENT_URI, id);
            }
            break;

            case MO_FRIEND: {
                id = db.replace("mofriends", null, values);
                resultUri = ContentUris.withAppendedId(MoFriendColum.CONTENT_URI, id);
            }
            break;

            case ACCOUNT_SETTING: {
                id = db.insert("account_settings", null, values);
                resultUri = ContentUris.withAppendedId(MoAccountSetting.CONTENT_URI, id);
            }
            break;

            case MO_NOTIFICATION: {
                id = db.replace("mo_notification", null, values);
                resultUri = ContentUris.withAppendedId(MoNotificationColum.CONTENT_URI, id);
            }
            break;

            case MAP_SEARCH_HISTORY: {
                id = db.replace("map_search_historys", null, values);
                resultUri = ContentUris.withAppendedId(MapSearchHistoryColumn.CONTENT_URI, id);
            }
            break;
            case VOTE: {
                try {
                    db.beginTransaction();
                    // Votes are upserted by their own _vote_id string rather than by row id; a
                    // null from restoreWithId means no row carries that id yet.
                    String voteId = values.getAsString("_vote_id");
                    Vote vote = Vote.restoreWithId(db, voteId);
                    if (vote == null) {
                        id = db.insert("votes", null, values);
                    } else {
                        StringBuilder selection = new StringBuilder().append("_vote_id")
                                .append("=?");
                        String[] wheres = new String[] { voteId };
                        // On this branch id holds the number of updated rows, not a row id; the id
                        // is bound as an argument, so values like v9 need no quoting.
                        id = db.update("votes", values, selection.toString(), wheres);
                    }
                    // Unlike every other branch, the returned URI ends in the vote id string
                    // rather than the SQLite row id, e.g. vote id v9 gives
                    // VoteColumn.CONTENT_URI/v9 for both the insert and update paths.
                    resultUri = Uri.withAppendedPath(VoteColumn.CONTENT_URI, voteId);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logging.w("", e);
                } finally {
                    db.endTransaction();
                }
                break;
            }
            default:
                // Only the collection codes above are accepted; single-row URIs, vote_states, the
                // two session views and unregistered paths all throw here.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers are notified on the new row's URI rather than the table URI, and only when a
        // URI was produced.
        if (resultUri != null) {
            getContext().getContentResolver().notifyChange(resultUri, null);
        }
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case ACCOUNT: {
                count = db.delete("accounts", selection, selectionArgs);
                // ImService is told of every account delete, whether or not any row was removed.
                ImService.actionLoginStatusChange(getContext());
            }
            break;

            case ACCOUNT_ID: {
                StringBuilder w = new StringBuilder();
                // builderWhere turns .../account/5 with a null selection into _id=5, or _id=5 AND
                // (<selection>) otherwise; selectionArgs still bind only to placeholders in the
                // caller's part.
                builderWhere(uri, selection, w);
                count = db.delete("accounts", w.toString(), selectionArgs);
                ImService.actionLoginStatusChange(getContext());
            }
            break;

            case CONTACT: {
                count = db.delete("contacts", selection, selectionArgs);
            }
            break;

            case CONTACT_ID: {
                StringBuilder w = new StringBuilder();
                builderWhere(uri, selection, w);
                count = db.delete("contacts", w.toString(), selectionArgs);
            }
            break;

            case SEARCH_HISTORY: {
                count = db.delete("search_historys", selection, selectionArgs);
            }
            break;

            case SEARCH_HISTORY_ID: {
                StringBuilder w = new StringBuilder();
                builderWhere(uri, selection, w);
                count = db.delete("search_historys", w.toString(), selectionArgs);
            }
            break;

            case FAVORITE: {
                count = db.delete("favorites", selection, selectionArgs);
            }
            break;

            case FAVORITE_ID: {
                StringBuilder w = new StringBuilder();
                builderWhere(uri, selection, w);
                count = db.delete("favorites", w.toString(), selectionArgs);
            }
            break;

            case MESSAGE: {
                // Message deletes go through deleteMessage and touch only the messages table;
                // sessions created by insert are left in place.
                count = deleteMessage(selection, selectionArgs, db);
            }
            break;

            case MESSAGE_ID: {
                StringBuilder w = new StringBuilder();
                builderWhere(uri, selection, w);
                count = deleteMessage(w.toString(), selectionArgs, db);
            }
            break;

            case VALIDATE_MESSAGE: {
                count = db.delete("vilidate_messages", selection, selectionArgs);
            }
            break;

            case VALIDATE_MESSAGE_ID: {
                StringBuilder w = new StringBuilder();
                builderWhere(uri, selection, w);
                count = db.delete("vilidate_messages", w.toString(), selectionArgs);
            }
            break;

            case PUBLIC_ACCOUNT: {
                count = db.delete("public_accounts", selection, selectionArgs);
            }
            break;

            case PUBLIC_ACCOUNT_ID: {
                StringBuilder w = new StringBuilder();
                builderWhere(uri, selection, w);
                count = db.delete("public_accounts", w.toString(), selectionArgs);
            }
            break;

            case GROUP: {
                count = db.delete("groups", selection, selectionArgs);
            }
            break;

            case GROUP_ID: {
                StringBuilder w = new StringBuilder();
                builderWhere(uri, selection, w);
                count = db.delete("groups", w.toString(), selectionArgs);
            }
            break;

            case SESSION: {
                count = db.delete("sessions", selection, selectionArgs);
            }
            break;

            case SESSION_ID: {
                StringBuilder w = new StringBuilder();
                builderWhere(uri, selection, w);
                count = db.delete("sessions", w.toString(), selectionArgs);
            }
            break;

            case GROUP_MEMBER: {
                count = db.delete("group_members", selection, selectionArgs);
            }
            break;

            case GROUP_MEMBER_ID: {
                StringBuilder w = new StringBuilder();
                builderWhere(uri, selection, w);
                count = db.delete("group_members", w.toString(), selectionArgs);
            }
            break;

            case MO_FRIEND: {
                count = db.delete("mofriends", selection, selectionArgs);
            }
            break;

            case MO_FRIEND_ID: {
                StringBuilder w = new StringBuilder();
                builderWhere(uri, selection, w);
                count = db.delete("mofriends", w.toString(), selectionArgs);
            }
            break;

            case ACCOUNT_SETTING: {
                count = db.delete("account_settings", selection, selectionArgs);
            }
            break;
            case ACCOUNT_SETTING_ID: {
                StringBuilder w = new StringBuilder();
                builderWhere(uri, selection, w);
                count = db.delete("account_settings", w.toString(), selectionArgs);
            }
            break;
            case MO_NOTIFICATION: {
                count = db.delete("mo_notification", selection, selectionArgs);
            }
            break;
            case MO_NOTIFICATION_ID: {
                StringBuilder w = new StringBuilder();
                builderWhere(uri, selection, w);
                count = db.delete("mo_notification", w.toString(), selectionArgs);
            }
            break;

            case MAP_SEARCH_HISTORY: {
                count = db.delete("map_search_historys", selection, selectionArgs);
            }
            break;

            case MAP_SEARCH_HISTORY_ID: {
                StringBuilder w = new StringBuilder();
                builderWhere(uri, selection, w);
                count = db.delete("map_search_historys", w.toString(), selectionArgs);
            }
            break;

            case VOTE: {
                // Vote deletes always use the caller's selection, since neither vote path carries
                // a row id.
                count = db.delete("votes", selection, selectionArgs);
                break;
            }
            case VOTE_STATE: {
                count = db.delete("vote_states", selection, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Notifies on the request URI, and only when at least one row was removed; a delete
        // matching nothing sends no notification.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    /**
     * Shared by MESSAGE and MESSAGE_ID so both deletions go through one place; it deletes from
     * messages only and returns SQLite's row count.
     */
    private int deleteMessage(String selection, String[] selectionArgs, SQLiteDatabase db) {
        int count;
        count = db.delete("messages", selection, selectionArgs);
        return count;
    }

    // Restricts to the row id in the uri, combined with the caller's selection if any
    private void builderWhere(Uri uri, String selection, StringBuilder w) {
        // The id segment is appended as literal SQL, which relies on the # pattern having matched
        // digits only. The caller's selection is wrapped in parentheses so an OR inside it cannot
        // widen the match: .../contact/42 with a=1 OR b=2 gives _id=42 AND (a=1 OR b=2), while a
        // null selection gives just _id=42.
        w.append("_id").append("=").append(uri.getLastPathSegment());
        if (selection != null) {
            w.append(" AND (")
                    .append(selection)
                    .append(")");
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Query has no case for FAVORITE_ID or MO_NOTIFICATION_ID, so reading those single-row
        // URIs throws; use the collection URI with a selection instead.
        SQLiteDatabase db = openHelper.getReadableDatabase();

        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
            case ACCOUNT: {
                cursor = db.query("accounts", projection, selection, selectionArgs,
                        null, null, sortOrder);
            }
            break;

            case ACCOUNT_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                cursor = db.query("accounts", projection, selection2.toString(),
                        selectionArgs, null, null, sortOrder);
            }
            break;

            case CONTACT: {
                cursor = db.query("contacts", projection, selection, selectionArgs,
                        null, null, sortOrder);
            }
            break;

            case CONTACT_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                cursor = db.query("contacts", projection, selection2.toString(),
                        selectionArgs, null, null, sortOrder);
            }
            break;

            case SEARCH_HISTORY: {
                // Whole-table search history reads are capped at 15 rows, applied after sortOrder,
                // so the sort decides which 15 are returned; the single-row form has no cap.
                cursor = db.query("search_historys", projection, selection,
                        selectionArgs, null, null, sortOrder, "15");
            }
            break;

            case SEARCH_HISTORY_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                cursor = db.query("search_historys", projection,
                        selection2.toString(), selectionArgs, null, null, sortOrder);
            }
            break;

            case FAVORITE: {
                cursor = db.query("favorites", projection, selection, selectionArgs,
                        null, null, sortOrder);
            }
            break;

            case MESSAGE: {
                // The row limit comes from an optional query parameter, e.g. .../message?limit=20;
                // without it getQueryParameter returns null and all matching rows come back.
                final String limit = uri.getQueryParameter("limit");
                cursor = db.query("messages", projection, selection, selectionArgs,
                        null, null, sortOrder, limit);
            }
            break;

            case MESSAGE_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                cursor = db.query("messages", projection, selection2.toString(),
                        selectionArgs, null, null, sortOrder);
            }
            break;

            case VALIDATE_MESSAGE: {
                cursor = db.query("vilidate_messages", projection, selection,
                        selectionArgs, null, null, sortOrder);
            }
            break;

            case VALIDATE_MESSAGE_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                cursor = db.query("vilidate_messages", projection,
                        selection2.toString(), selectionArgs, null, null, sortOrder);
            }
            break;

            case PUBLIC_ACCOUNT: {
                cursor = db.query("public_accounts", projection, selection,
                        selectionArgs, null, null, sortOrder);
            }
            break;

            case PUBLIC_ACCOUNT_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                cursor = db.query("public_accounts", projection,
                        selection2.toString(), selectionArgs, null, null, sortOrder);
            }
            break;

            case GROUP: {
                cursor = db.query("groups", projection, selection, selectionArgs,
                        null, null, sortOrder);
            }
            break;

            case GROUP_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                cursor = db.query("groups", projection, selection2.toString(),
                        selectionArgs, null, null, sortOrder);
            }
            break;

            case SESSION: {
                cursor = db.query("sessions", projection, selection, selectionArgs,
                        null, null, sortOrder);
            }
            break;

            case SESSION_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                cursor = db.query("sessions", projection, selection2.toString(),
                        selectionArgs, null, null, sortOrder);
            }
            break;

            case SESSION_CONTACT: {
                // Reads go to the view v_c_sessions rather than a table, with the caller's
                // projection, selection and sort passed through unchanged.
                cursor = db.query("v_c_sessions", projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            break;

            case SESSION_GROUP: {
                cursor = db.query("v_g_sessions", projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            break;
            case GROUP_MEMBER: {
                cursor = db.query("group_members", projection, selection, selectionArgs,
                        null, null, sortOrder);
            }
            break;

            case GROUP_MEMBER_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                cursor = db.query("group_members", projection, selection2.toString(),
                        selectionArgs, null, null, sortOrder);
            }
            break;

            case MO_FRIEND: {
                cursor = db.query("mofriends", projection, selection, selectionArgs,
                        null, null, sortOrder);
            }
            break;

            case MO_FRIEND_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                cursor = db.query("mofriends", projection, selection2.toString(),
                        selectionArgs, null, null, sortOrder);
            }
            break;

            case ACCOUNT_SETTING: {
                cursor = db.query("account_settings", projection, selection, selectionArgs,
                        null, null, sortOrder);
            }
            break;

            case ACCOUNT_SETTING_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                cursor = db.query("account_settings", projection, selection2.toString(),
                        selectionArgs, null, null, sortOrder);
            }
            break;
            case MO_NOTIFICATION: {
                // Grouping comes from optional groupBy and having query parameters, e.g.
                // ?groupBy=<column>; each is null when absent, which disables that clause.
                final String groupby = uri.getQueryParameter("groupBy");
                final String having = uri.getQueryParameter("having");
                cursor = db.query("mo_notification", projection, selection, selectionArgs,
                        groupby, having, sortOrder);
            }
            break;
            case MAP_SEARCH_HISTORY: {
                cursor = db.query("map_search_historys", projection, selection,
                        selectionArgs, null, null, sortOrder, "15");
            }
            break;

            case MAP_SEARCH_HISTORY_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                cursor = db.query("map_search_historys", projection,
                        selection2.toString(), selectionArgs, null, null, sortOrder);
            }
            break;
            case VOTE: {
                final String limit = uri.getQueryParameter("limit");
                cursor = db.query("votes", projection, selection, selectionArgs,
                        null, null, sortOrder, limit);
                break;
            }
            case VOTE_STATE: {
                cursor = db.query("vote_states", projection, selection, selectionArgs,
                        null, null, sortOrder);
            }
            break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The cursor watches the request URI, so later notifyChange calls from this class on that
        // URI prompt it to report a change.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // count starts at 0 so that a rolled-back ACCOUNT_ID transaction returns 0 instead of an
        // unset value.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case ACCOUNT: {
                // _unread_count is stripped from account updates on both paths, so this provider
                // never changes that column through update. ImService is told of every update on
                // this path, whatever the row count.
                values.remove("_unread_count");
                count = db.update("accounts", values, selection, selectionArgs);
                ImService.actionLoginStatusChange(getContext());
            }
            break;

            case ACCOUNT_ID: {
                try {
                    db.beginTransaction();
                    // _default and startService must both be present; a missing key yields null,
                    // the unboxing throws, the catch logs it, the transaction rolls back and count
                    // stays 0. When _default is 1, every other account is set to 0 first, e.g.
                    // making account 3 the default while 2 holds it leaves only 3 as default after
                    // commit.
                    if (values.getAsInteger("_default") == 1) {
                        ContentValues value = new ContentValues();
                        value.put("_default", 0);
                        db.update("accounts", value,
                                "_id" + "!=" + uri.getLastPathSegment(), null);
                    }
                    StringBuilder selection2 = new StringBuilder();
                    builderWhere(uri, selection, selection2);
                    values.remove("_unread_count");
                    // Read before it is removed so the flag is not written as a column; unlike the
                    // ACCOUNT path, ImService is told only when the flag is true.
                    boolean isNeedStartService = values.getAsBoolean("startService");
                    values.remove("startService");
                    count = db.update("accounts", values, selection2.toString(),
                            selectionArgs);
                    db.setTransactionSuccessful();

                    if (isNeedStartService) {
                        ImService.actionLoginStatusChange(getContext());
                    }
                } catch (Exception e) {
                    Logging.w("", e);
                } finally {
                    db.endTransaction();
                }
            }
            break;

            case ACCOUNT_SETTING: {
                count = db.update("account_settings", values, selection, selectionArgs);
            }
            break;

            case ACCOUNT_SETTING_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                count = db.update("account_settings", values, selection2.toString(),
                        selectionArgs);
            }
            break;

            case CONTACT: {
                // Contact updates always refresh _last_modification, on both the table and
                // single-row paths.
                values.put("_last_modification", System.currentTimeMillis());
                count = db.update("contacts", values, selection, selectionArgs);
            }
            break;

            case CONTACT_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                values.put("_last_modification", System.currentTimeMillis());
                count = db.update("contacts", values, selection2.toString(),
                        selectionArgs);
            }
            break;

            case SEARCH_HISTORY: {
                count = db.update("search_historys", values, selection, selectionArgs);
            }
            break;

            case SEARCH_HISTORY_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                count = db.update("search_historys", values, selection2.toString(),
                        selectionArgs);
            }
            break;

            case MESSAGE: {
                // Every message update, whatever columns it sets, also overwrites _receive_time
                // with the current time.
                values.put("_receive_time", System.currentTimeMillis());
                count = db.update("messages", values, selection, selectionArgs);
            }
            break;

            case MESSAGE_ID: {
                values.put("_receive_time", System.currentTimeMillis());
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                count = db.update("messages", values, selection2.toString(),
                        selectionArgs);
            }
            break;

            case VALIDATE_MESSAGE: {
                // Validation message updates refresh _last_modification the same way contact
                // updates do.
                values.put("_last_modification", System.currentTimeMillis());
                count = db.update("vilidate_messages", values, selection,
                        selectionArgs);
            }
            break;

            case VALIDATE_MESSAGE_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                values.put("_last_modification", System.currentTimeMillis());
                count = db.update("vilidate_messages", values, selection2.toString(),
                        selectionArgs);
            }
            break;

            case PUBLIC_ACCOUNT: {
                count = db.update("public_accounts", values, selection, selectionArgs);
            }
            break;

            case PUBLIC_ACCOUNT_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                count = db.update("public_accounts", values, selection2.toString(),
                        selectionArgs);
            }
            break;

            case GROUP: {
                count = db.update("groups", values, selection, selectionArgs);
            }
            break;

            case GROUP_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                count = db.update("groups", values, selection2.toString(),
                        selectionArgs);
            }
            break;

            case SESSION: {
                count = db.update("sessions", values, selection, selectionArgs);
            }
            break;

            case SESSION_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                count = db.update("sessions", values, selection2.toString(),
                        selectionArgs);
            }
            break;

            case GROUP_MEMBER: {
                count = db.update("group_members", values, selection, selectionArgs);
            }
            break;

            case GROUP_MEMBER_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                count = db.update("group_members", values, selection2.toString(),
                        selectionArgs);
            }
            break;

            case MO_NOTIFICATION: {
                count = db.update("mo_notification", values, selection, selectionArgs);
            }
            break;

            case MO_NOTIFICATION_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                count = db.update("mo_notification", values, selection2.toString(), selectionArgs);
            }
            break;
            case MAP_SEARCH_HISTORY: {
                count = db.update("map_search_historys", values, selection,
                        selectionArgs);
            }
            break;

            case MAP_SEARCH_HISTORY_ID: {
                StringBuilder selection2 = new StringBuilder();
                builderWhere(uri, selection, selection2);
                count = db.update("map_search_historys", values,
                        selection2.toString(), selectionArgs);
            }
            break;
            case VOTE: {
                count = db.update("votes", values, selection, selectionArgs);
                break;
            }
            case VOTE_STATE: {
                count = db.update("vote_states", values, selection, selectionArgs);
                break;
            }
            default:
                // Update has no case for favorites, mofriends or the session views, so those URIs
                // throw here as well as unknown ones.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Unlike delete, update notifies on the request URI even when no row changed, including
        // after a rolled-back ACCOUNT_ID transaction.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] results = null;
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // super.applyBatch runs each operation through this provider's insert, update and delete,
        // so when they obtain this same database their writes join this outer transaction and
        // commit together.
        db.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped and the exception
            // propagates, so results is never returned as null. Change notifications from each
            // step are sent as it runs, before this transaction commits.
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            // When an inner transaction opened by an insert or update branch ends without being
            // marked successful, SQLite rolls back the whole outer transaction here, not just that
            // step.
            db.endTransaction();
        }

        return results;
    }

}
