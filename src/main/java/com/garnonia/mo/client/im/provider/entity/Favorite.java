/*
 * Maps one favorite organization of an account to a row behind CONTENT_URI, with static helpers
 * over all rows of an account. An instance is written through toValues and read back through
 * restore. id stays -1 until save inserts the row and takes the id from the returned URI; after
 * that, save updates the row. The static methods query, delete and bulk-replace rows by account
 * id. notifyChange signals observers on a separate notify URI, which the write methods here do not
 * call themselves.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garnonia.mo.client.net.pojo.FavoriteResult;
import com.garnonia.mo.client.util.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Favorite implements FavoriteColumn {

	/**
	 * -1 marks a favorite that is not yet stored; save and delete branch on it.
	 */
	private long id = -1;
	private long accountId;
	private String orgCode;
	private String orgName;
	private String pinyin;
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

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public long getLastModification() {
		return lastModification;
	}

	public void setLastModification(long lastModification) {
		this.lastModification = lastModification;
	}

	@Override
	public Uri getUri() {
		return ContentUris.withAppendedId(CONTENT_URI,
					id);
	}

	@Override
	public void save(Context context) {
		ContentValues values = toValues();
		// With no id yet, the row is inserted and its id parsed from the last segment of the
		// returned URI, so .../favorites/42 gives 42. Later saves update that row.
		if (id != -1) {
			context.getContentResolver().update(getUri(),
							values, null,
							null);
		} else {
			Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
			setId(Long.parseLong(uri.getLastPathSegment()));
		}
	}

	@Override
	public void delete(Context context) {
		// An unsaved favorite has no row, so delete does nothing.
		if (id != -1) {
			context.getContentResolver().delete(getUri(), null, null);
		}
	}

	@Override
	public void restore(Cursor cursor) {
		// Every column is found with getColumnIndex, so the cursor must include _id and all five
		// data columns; the queries below pass a null projection to get them.
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
		setOrgCode(cursor.getString(cursor.getColumnIndex(ORG_CODE)));
		setOrgName(cursor.getString(cursor.getColumnIndex(ORG_NAME)));
		setPinyin(cursor.getString(cursor.getColumnIndex(PINYIN)));
		setLastModification(cursor.getLong(cursor
				.getColumnIndex(LAST_MODIFICATION)));
	}

	@Override
	public ContentValues toValues() {
		ContentValues values = new ContentValues();
		values.put(ACCOUNT_ID, getAccountId());
		values.put(ORG_CODE, getOrgCode());
		values.put(ORG_NAME, getOrgName());
		// The stored pinyin is always recomputed from orgName by Utility.convert2Spell. The pinyin
		// field is never written, so setPinyin has no effect on saved rows.
		values.put(PINYIN, Utility.convert2Spell(getOrgName()));
		values.put(LAST_MODIFICATION, getLastModification());
		return values;
	}

	public static List<Favorite> queryAll(Context context, long accountId) {
		List<Favorite> shs = new ArrayList<Favorite>();
		Cursor cursor = null;
		try {
			String selection = ACCOUNT_ID + "=?";
			String[] selectionArgs = { String.valueOf(accountId) };
			cursor = context.getContentResolver().query(CONTENT_URI, null,
					selection, selectionArgs, PINYIN + " asc, " + LAST_MODIFICATION + " desc");
			while (cursor != null && cursor.moveToNext()) {
				Favorite h = new Favorite();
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
	 * Only org codes are kept, so duplicate codes collapse and the cursor's order is lost in the
	 * HashSet.
	 */
	public static HashSet<String> queryAll2Set(Context context, long accountId) {
		HashSet<String> shs = new HashSet<String>();
		Cursor cursor = null;
		try {
			String selection = ACCOUNT_ID + "=?";
			String[] selectionArgs = { String.valueOf(accountId) };
			cursor = context.getContentResolver().query(CONTENT_URI, null,
					selection, selectionArgs, LAST_MODIFICATION + " desc");
			while (cursor != null && cursor.moveToNext()) {
				Favorite h = new Favorite();
				h.restore(cursor);
				shs.add(h.orgCode);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return shs;
	}

	public static void deleteAll(Context context, long accountId) {
		String selection = ACCOUNT_ID + "=?";
		String[] selectionArgs = { String.valueOf(accountId) };
		context.getContentResolver().delete(CONTENT_URI, selection,
				selectionArgs);
	}

	public static void delete(Context context, long accountId, String orgCode) {
		String selection = ACCOUNT_ID + "=? AND " + ORG_CODE + "=?";
		String[] selectionArgs = { String.valueOf(accountId), orgCode };
		context.getContentResolver().delete(CONTENT_URI, selection,
				selectionArgs);
	}

	public static void update(Context context, long accountId, String orgCode,
			String orgName, boolean favorite) {
		// true inserts a new row stamped with the current time, since a fresh Favorite has id -1.
		// false deletes every row with this account and org code.
		if (favorite) {
			Favorite f = new Favorite();
			f.setAccountId(accountId);
			f.setOrgCode(orgCode);
			f.setOrgName(orgName);
			f.setLastModification(System.currentTimeMillis());
			f.save(context);
		} else {
			Favorite.delete(context, accountId, orgCode);
		}
	}

	public static void notifyChange(Context context) {
		// Notifies NOTIFY_CONTENT_URI, not CONTENT_URI, so observers of that URI hear about
		// changes only when a caller invokes this after writing.
		context.getContentResolver().notifyChange(NOTIFY_CONTENT_URI, null);
	}

	public static void saveAll(Context context, long accountId,
			List<FavoriteResult.FavoriteValue> values) throws RemoteException, OperationApplicationException {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		String selection =  ACCOUNT_ID + "=?";
		String[] selectionArgs = { String.valueOf(accountId) };
		// The batch first deletes all of the account's favorites and then inserts the new list, so
		// it replaces rather than merges. An empty list leaves the account with no favorites.
		ContentProviderOperation op = ContentProviderOperation
				.newDelete(Favorite.CONTENT_URI)
				.withSelection(selection, selectionArgs).build();
		operations.add(op);

		// Every inserted row gets the same timestamp, so queryAll orders these rows by pinyin
		// alone.
		long time = System.currentTimeMillis();
		for (FavoriteResult.FavoriteValue v : values) {
			// Entries with a null or empty org code are skipped.
			if (!TextUtils.isEmpty(v.getOrgCode())) {
				Favorite f = new Favorite();
				f.setAccountId(accountId);
				f.setLastModification(time);
				f.setOrgCode(v.getOrgCode());
				f.setOrgName(v.getOrgName());
				op = ContentProviderOperation
						.newInsert(Favorite.CONTENT_URI)
						.withValues(f.toValues()).build();
				operations.add(op);
			}
		}

		// The batch uses the authority in CONTENT_URI and applies the operations in list order, so
		// the delete comes before the inserts.
		context.getContentResolver().applyBatch("com.garnonia.mo.client.ims",
				operations);
	}

}
