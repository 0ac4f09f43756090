/*
 * Represents one stored friend row for an account and moves it between the object and a content
 * provider addressed by the inherited CONTENT_URI. Instance methods map a single row: toValues
 * builds the insert values, save inserts them and keeps the new row id, restore fills the fields
 * from a cursor row, and delete removes the row by id. Static helpers query or delete rows, mostly
 * filtered by _account_id. They build objects through restore and close their cursor in a finally
 * block, even when reading a row throws.
 */
package com.garnonia.mo.client.net.pojo;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.garnonia.mo.client.im.provider.entity.MoFriendColum;
import com.garnonia.mo.client.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 好友信息
 * 
 */
public class MoFriend implements MoFriendColum, Serializable {
	private static final long serialVersionUID = 6689964365892174294L;
	/**
	 * -1 means the object has no row id yet; save and restore replace it, and delete does nothing
	 * while it stays -1.
	 */
	private long id = -1;
	private long accountId;
	private String friendUm;
	private String surName;
	private String  borrowOrg;
	private int isIM;
	private String pinyin;

	/**
	 * Falls back to friendUm when surName is null or empty; for surName "" and friendUm "u1" the
	 * result is "u1".
	 */
	public String getDisplayName() {
		return !TextUtils.isEmpty(getSurName()) ? getSurName() : getFriendUm();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public String getFriendUm() {
		return friendUm;
	}

	public void setFriendUm(String friendUm) {
		this.friendUm = friendUm;
	}

	public String getSurName() {
		return surName;
	}

	public void setSurName(String surName) {
		this.surName = surName;
	}
 
	public String getBorrowOrg() {
		return borrowOrg;
	}

	public void setBorrowOrg(String borrowOrg) {
		this.borrowOrg = borrowOrg;
	}

	public int getIsIM() {
		return isIM;
	}

	public void setIsIM(int isIM) {
		this.isIM = isIM;
	}
	@Override
	public Uri  getUri(){
		// Appends id to CONTENT_URI, so with the default id the uri ends in -1.
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public void save(Context ctx) {
		ContentValues values = toValues();
		Uri result = ctx.getContentResolver().insert(CONTENT_URI, values);
		// The new row id is read from the last path segment of the uri returned by insert and
		// parsed as a long.
		setId(Long.parseLong(result.getLastPathSegment()));
	}

	@Override
	public void delete(Context ctx) {
		if (id != -1) {
			ctx.getContentResolver().delete(getUri(), null, null);
		}
	}

	@Override
	public void restore(Cursor cursor) {
		// Columns are looked up by name, so the cursor's column order does not matter, but the
		// cursor must already be positioned on a row.
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setAccountId(cursor.getLong(cursor.getColumnIndex("_account_id")));
		setFriendUm(cursor.getString(cursor.getColumnIndex("_friend_um")));
		setSurName(cursor.getString(cursor.getColumnIndex("_sur_name")));
		setBorrowOrg(cursor.getString(cursor.getColumnIndex("_borrow_org")));
		setIsIM(cursor.getInt(cursor.getColumnIndex("_is_im")));
		setPinyin(cursor.getString(cursor.getColumnIndex("_pinyin")));
	}
	@Override
	public ContentValues toValues() {
		ContentValues ret = new ContentValues();
		// _id is not put, so an insert leaves the row id to the provider.
		ret.put("_account_id", accountId);
		ret.put("_friend_um", friendUm);
		ret.put("_sur_name", surName);
		ret.put("_borrow_org", borrowOrg);
		ret.put("_is_im", isIM);
		// _pinyin is derived from the display name at write time, so a value set through setPinyin
		// is not what gets stored.
		ret.put("_pinyin", Utility.convert2Spell(getDisplayName()));
		return ret;
	}
	public static boolean deleteAll(Context ctx, long accountId) {
		String where = "_account_id=?";
		String[] whereArgs = { String.valueOf(accountId) };
		int count = ctx.getContentResolver().delete(CONTENT_URI, where,
				whereArgs);
		// True when at least one row for the account was removed; no matching rows gives false.
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static List<MoFriend> queryMoFriends(Context ctx, long accountId) {
		List<MoFriend> result = new ArrayList<MoFriend>();

		Cursor cursor = null;
		try {
			String where = "_account_id=?";
			String[] whereArgs = { String.valueOf(accountId) };
			cursor = ctx.getContentResolver().query(CONTENT_URI, null, where,
					whereArgs, null);
			// A null cursor yields an empty list rather than an exception.
			while (cursor != null && cursor.moveToNext()) {
				MoFriend friend = new MoFriend();
				friend.restore(cursor);
				result.add(friend);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Adds the friend ids of the account into the caller's set without clearing it first, so ids
	 * already in the set stay and repeated ids collapse into one entry.
	 */
	public static void queryFriends(Context ctx, long accountId,
			HashSet<String> friends) {
		Cursor cursor = null;
		try {
			String where = "_account_id=?";
			String[] whereArgs = { String.valueOf(accountId) };
			String[] projection = { "_friend_um" };
			cursor = ctx.getContentResolver().query(CONTENT_URI, projection,
					where, whereArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				// Index 0 is the _friend_um column because the projection asks for that single
				// column; null ids are skipped.
				String umId = cursor.getString(0);
				if (umId != null) {
					friends.add(umId);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 根据好友的um ID查找好友信息
	 * @param friendUm 好友的umid
	 */
	public static MoFriend getMoFriendByUmId(Context ctx, String friendUm){
		MoFriend friend = null;
		Cursor cursor = null;
		try {
			// Matches by _friend_um alone, across all accounts; only the first matching row is
			// read, and null is returned when no row matches.
			String where = "_friend_um=?";
			String[] whereArgs = { friendUm };
			cursor = ctx.getContentResolver().query(CONTENT_URI, null, where,
					whereArgs, null);
			if(cursor != null && cursor.moveToFirst()){
				friend = new MoFriend();
				friend.restore(cursor);
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return friend;
	}
	public static List<MoFriend> queryImFriends(Context ctx, long accountId){
		List<MoFriend> result = new LinkedList<MoFriend>();
		Cursor cursor = null;
		try{
			// Any non-zero _is_im counts as an IM friend, not only 1.
			String where = "_account_id=? AND _is_im!=0";
			String[] whereArgs = { String.valueOf(accountId) };
			cursor = ctx.getContentResolver().query(CONTENT_URI, null, where,
					whereArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				MoFriend friend = new MoFriend();
				friend.restore(cursor);
				result.add(friend);
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}

	public static List<MoFriend> like(Context ctx, long accountId, String keyWord) {
		LinkedList<MoFriend> result = new LinkedList<MoFriend>();
		Cursor cursor = null;
		try{
			String where = "_account_id=? AND _sur_name like ?";
			// The keyword is bound as an argument, so it is not parsed as SQL, but % and _ inside
			// it still act as LIKE wildcards; an empty keyword becomes "%%" and matches every row
			// of the account with a non-null surname.
			String[] whereArgs = { String.valueOf(accountId), "%" + keyWord + "%" };
			cursor = ctx.getContentResolver().query(CONTENT_URI, null, where, whereArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				MoFriend friend = new MoFriend();
				friend.restore(cursor);
				result.add(friend);
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}
}
