/*
 * Maps one vote between a Java object, ContentValues and Cursor columns, and offers static helpers
 * that read, write, delete and notify on votes through the content resolver. Incoming votes arrive
 * as Base64 JSON: parser decodes them, builds a Vote stamped with the current time and inserts it.
 * The raw JSON stays in content so change can rebuild the full VoteInfo later. Readers query by
 * group or by creator, newest lastModification first, and listeners watch a per-group notify URI
 * that parser fires after saving.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.util.Logging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Vote implements VoteColumn {
	public String voteId;
	public String groupJid;
	public String createrUid;
	public String createDept;
	public String createrName;
	/**
	 * Milliseconds since the epoch, taken from the dateCreated string that parser reads.
	 */
	public long createTime;
	public String content;
	public String status;
	/**
	 * Stamp set by parser; the four-argument delete compares against it to drop rows that were not
	 * written with the same stamp.
	 */
	public long lastModification;
	public boolean readed; // 本地字段
	
	@Override
	public Uri getUri() {
		return CONTENT_URI;
	}

	@Override
	public void save(Context context) {
		ContentValues values = toValues();
		context.getContentResolver().insert(CONTENT_URI, values);
	}

	@Override
	public void delete(Context context) {
		// Matches on the vote id, so every row carrying this id is removed.
		String where = VOTE_ID + "=?";
		String[] selectionArgs = new String[]{ voteId };
		context.getContentResolver().delete(getUri(), where, selectionArgs);
	}

	@Override
	public void restore(Cursor cursor) {
		// The cursor must carry every column read here; the query helpers pass a null projection
		// so that all columns come back.
		voteId = cursor.getString(cursor.getColumnIndex(VOTE_ID));
		groupJid = cursor.getString(cursor.getColumnIndex(GROUP_JID));
		createrUid = cursor.getString(cursor.getColumnIndex(CREATER_UID));
		createDept = cursor.getString(cursor.getColumnIndex(CREATER_DEPT));
		createrName = cursor.getString(cursor.getColumnIndex(CREATER_NAME));
		createTime = cursor.getLong(cursor.getColumnIndex(CREATE_TIME));
		content = cursor.getString(cursor.getColumnIndex(CONTENT));
		status = cursor.getString(cursor.getColumnIndex(STATUS));
		lastModification = cursor.getLong(cursor.getColumnIndex(LAST_MODIFICATION));
	}

	@Override
	public ContentValues toValues() {
		ContentValues values = new ContentValues();
		values.put(VOTE_ID, voteId);
		values.put(GROUP_JID, groupJid);
		values.put(CREATER_UID, createrUid);
		values.put(CREATER_DEPT, createDept);
		values.put(CREATER_NAME, createrName);
		values.put(CREATE_TIME, createTime);
		values.put(CONTENT, content);
		values.put(STATUS, status);
		values.put(LAST_MODIFICATION, lastModification);
		return values;
	}
	
	/**
	 * Rebuilds the VoteInfo from the stored JSON; any parse exception is swallowed and null is
	 * returned, so callers must check for null.
	 */
	public VoteInfoResult.VoteInfo change(Gson gson){
		VoteInfoResult.VoteInfo info = null;
		try {
			info = gson.fromJson(content, VoteInfoResult.VoteInfo.class);
		} catch (Exception e) {
		}
		return info;
	} 
	
	public static Uri getNotifyUri(String groupJid){
		return Uri.withAppendedPath(NOTIFY_URI, groupJid);
	}
	
	public static void notifyChange(Context context, String groupJid){
		context.getContentResolver().notifyChange(Vote.getNotifyUri(groupJid), null);
	}
	
	public static boolean hasVote(Context context, String groupJid) {
		Cursor cursor = null;
		try {
			String selection = GROUP_JID + "=? AND " + STATUS + "=?";
			// Only rows whose status is the string "0" are counted; returns false when the cursor
			// is null or empty.
			String[] selectionArgs = new String[]{ groupJid, "0" };
			String[] projection = new String[]{ "count(*)" };
			cursor = context.getContentResolver().query(CONTENT_URI, projection, selection, selectionArgs, null);
			if(cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0) > 0;
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	public static List<Vote> queryAll(Context context, String groupJid){
		List<Vote> rs = new ArrayList<Vote>();
		Cursor cursor = null;
		try {
			String selection = GROUP_JID + "=?";
			String[] selectionArgs = new String[]{ groupJid };
			String sortOrder = LAST_MODIFICATION + " desc";
			cursor = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, sortOrder);
			while(cursor != null && cursor.moveToNext()) {
				Vote v = new Vote();
				v.restore(cursor);
				rs.add(v);
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return rs;
	}
	
	public static List<Vote> queryMyAll(Context context, String uid){
		List<Vote> rs = new ArrayList<Vote>();
		Cursor cursor = null;
		try {
			// parser stores createrUid in upper case and SQLite '=' compares case-sensitively by
			// default, so uid must be upper case to match those rows.
			String selection = CREATER_UID + "=?";
			String[] selectionArgs = new String[]{ uid };
			String sortOrder = LAST_MODIFICATION + " desc";
			cursor = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, sortOrder);
			while(cursor != null && cursor.moveToNext()) {
				Vote v = new Vote();
				v.restore(cursor);
				rs.add(v);
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return rs;
	}
	
	public static List<Vote> query(Context context, String groupJid) {
		List<Vote> rs = new ArrayList<Vote>();
		Cursor cursor = null;
		try {
			// Asks for at most five rows through a limit=5 URI query parameter rather than in the
			// selection or sort order.
			Uri uri = CONTENT_URI.buildUpon()
					.appendQueryParameter("limit", "5")
					.build();
			String selection = GROUP_JID + "=? AND " + STATUS + "=?";
			String[] selectionArgs = new String[]{ groupJid, "0" };
			String sortOrder = LAST_MODIFICATION + " desc";
			cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
			while(cursor != null && cursor.moveToNext()) {
				Vote v = new Vote();
				v.restore(cursor);
				rs.add(v);
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return rs;
	}
	
	public static void parser(Context context, String content){
		try {
			// Decodes with the platform default charset; a Base64 or JSON failure is logged and
			// skips both the save and the notification.
			String content1 = new String(Base64.decode(content, Base64.NO_WRAP));
			Gson gson = new Gson();
			VoteInfoResult.VoteInfo v = gson.fromJson(content1, VoteInfoResult.VoteInfo.class);
			// The insert runs before notifyChange, so observers that requery after the signal can
			// see the new row.
			parser(context, v, content1, System.currentTimeMillis());
			notifyChange(context, v.groupChatId);
		} catch (Exception e) {
			Logging.w("", e);
		}
	}
	
	public static void parser(Context context, VoteInfoResult.VoteInfo info, String json, long lastModification){
		try {
			// Parses a two-digit year in the yy-MM-dd HH:mm layout, in the device's default time
			// zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm",Locale.getDefault());
			Vote v = new Vote();
			v.content = json;
			v.groupJid = info.groupChatId;
			v.voteId = info.voteId;
			v.lastModification = lastModification;
			// A null sponsorUm throws here; the exception is caught below and nothing is saved.
			v.createrUid = info.sponsorUm.toUpperCase();
			v.createrName = info.sponsorName;
			v.createDept = info.sponsorDeptName;
			v.status = info.status;
			v.createTime = sdf.parse(info.dateCreated).getTime();
			// The insert comes last, so any earlier failure, such as a null field or an
			// unparseable date, leaves the table untouched.
			v.save(context);
		} catch (Exception e) {
			Logging.w("", e);
		}
	}
	
	public static void delete(Context context, String column, String key, long lastModification){
		// column goes into the SQL text as-is, so it must be a column-name constant; e.g.
		// delete(ctx, GROUP_JID, jid, T) removes the group's rows whose stamp is not T and keeps
		// those stamped T.
		String where = column + "=? AND " + LAST_MODIFICATION + "!=?";
		String[] selectionArgs = new String[]{ key, String.valueOf(lastModification) };
		context.getContentResolver().delete(CONTENT_URI, where, selectionArgs);
	}
	
	public static void delete(Context context, String voteId){
		String where = VOTE_ID + "=?";
		String[] selectionArgs = new String[]{ voteId };
		context.getContentResolver().delete(CONTENT_URI, where, selectionArgs);
	}

	/**
	 * Reads straight from the given database rather than through the resolver; returns null when
	 * no row matches and the first row when several do.
	 */
	public static Vote restoreWithId(SQLiteDatabase db, String voteId){
		Vote v = null;
		Cursor cursor = null;
		try {
			String selection = VOTE_ID + "=?";
			String[] selectionArgs = new String[]{ voteId };
			cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
			if(cursor != null && cursor.moveToFirst()) {
				v = new Vote();
				v.restore(cursor);
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return v;
	}
}
