/*
 * Holds the settings row tied to one account and copies it between a Cursor and ContentValues,
 * using the same -1-id insert-or-update scheme as the account entity. The navigation order, the
 * hidden list and the helper list are each kept as one comma-joined string and split back into
 * arrays on read. The boolean switches are stored as 1 or 0. The static helpers change single
 * columns in every row matching an account id without loading the object. The navigation and
 * helper helpers also notify observers of NOTIFY_NAVIGATION_SORT_URI.
 */
package com.garnonia.mo.client.im.provider.entity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class MoAccountSetting implements AccountSettingColumn {

	/**
	 * -1 means not yet inserted; save and delete test for it.
	 */
	private long id = -1;

	/**
	 * The account's row id; restoreWithAccountId and the static update helpers select rows by this
	 * value.
	 */
	private long accountId;

	private String feedback;

	private String navigationHiden;// 隐藏的顺序列表

	private String navigationSort;// 拖动顺序后的列表

	private boolean notifyCk;
	private boolean notifyEoa;
	private boolean notifyHr;

	/**
	 * Field and column names differ: notifyShowContent maps to "_notify_show", while notifyShow
	 * maps to "_notify_receive".
	 */
	private boolean notifyShowContent;
	private boolean notifyShow;

	/**
	 * Comma-separated list, read as an array through getHelperEditeds.
	 */
	private String helperEdited;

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

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getNavigationHiden() {
		// A null field reads as "", so toValues stores an empty string rather than null.
		return navigationHiden == null ? "" : navigationHiden;
	}

	public String[] getNavigationHidens() {
		String navigationHiden = getNavigationHiden();
		// Splits on commas; "" gives a one-element array holding "", and trailing empty items are
		// dropped, e.g. "a,b," gives {"a","b"}.
		return navigationHiden.split("[,]");
	}

	public void setNavigationHiden(String navigationHiden) {
		this.navigationHiden = navigationHiden;
	}

	public String getNavigationSort() {
		return navigationSort == null ? "" : navigationSort;
	}

	public String[] getNavigationSorts() {
		String pitchOnString = getNavigationSort();
		return pitchOnString.split("[,]");
	}

	/**
	 * Joins with commas, e.g. {"a","b"} becomes "a,b" and an empty array becomes "". A null array
	 * stores null, a null element is written as "null", and an element holding a comma splits into
	 * two items on read.
	 */
	public void setNavigationSort(String[] pitchOn) {
		String navigationSort = null;
		if (pitchOn != null) {
			StringBuilder sb = new StringBuilder();
			for (String con : pitchOn) {
				sb.append(con).append(",");
			}
			// drop the trailing separator
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			navigationSort = sb.toString();
		}
		setNavigationSort(navigationSort);
	}

	public void setNavigationSort(String navigationSort) {
		this.navigationSort = navigationSort;
	}

	public boolean isNotifyShow() {
		return notifyShow;
	}

	public void setNotifyShow(boolean notifyShow) {
		this.notifyShow = notifyShow;
	}

	public boolean isNotifyShowContent() {
		return notifyShowContent;
	}

	public void setNotifyShowContent(boolean notifyShowContent) {
		this.notifyShowContent = notifyShowContent;
	}

	public boolean isNotifyEoa() {
		return notifyEoa;
	}

	public void setNotifyEoa(boolean notifyEoa) {
		this.notifyEoa = notifyEoa;
	}

	public boolean isNotifyCk() {
		return notifyCk;
	}

	public void setNotifyCk(boolean notifyCk) {
		this.notifyCk = notifyCk;
	}

	public boolean isNotifyHr() {
		return notifyHr;
	}

	public void setNotifyHr(boolean notifyHr) {
		this.notifyHr = notifyHr;
	}

	public String[] getHelperEditeds() {
		String helperEdited = getHelperEdited();
		// Splitting on "," behaves the same as the "[,]" pattern used by the other getters.
		return helperEdited.split(",");
	}

	public String getHelperEdited() {
		return helperEdited == null ? "" : helperEdited;
	}

	public void setHelperEdited(String helperEdited) {
		this.helperEdited = helperEdited;
	}

	@Override
	public Uri getUri() {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public void save(Context context) {
		// An existing row is updated in place; otherwise a new row is inserted and its id is taken
		// from the returned URI's last segment.
		if (id != -1) {
			context.getContentResolver().update(getUri(), toValues(), null, null);
		} else {
			Uri uri = context.getContentResolver().insert(CONTENT_URI, toValues());
			setId(Long.parseLong(uri.getLastPathSegment()));
		}
	}

	@Override
	public void delete(Context context) {
		if (id != -1) {
			context.getContentResolver().delete(getUri(), null, null);
		}
	}

	@Override
	public void restore(Cursor cursor) {
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setAccountId(cursor.getLong(cursor.getColumnIndex("_account_id")));
		setFeedback(cursor.getString(cursor.getColumnIndex("_feedback")));
		setNavigationSort(cursor.getString(cursor.getColumnIndex("_navigation_sort")));
		setNavigationHiden(cursor.getString(cursor.getColumnIndex("_navigation_hiden")));
		setHelperEdited(cursor.getString(cursor.getColumnIndex("_helper_edited")));
		// Each switch is true only when its column holds 1.
		setNotifyShow(cursor.getInt(cursor.getColumnIndex("_notify_receive")) == 1);
		setNotifyShowContent(cursor.getInt(cursor.getColumnIndex("_notify_show")) == 1);
		setNotifyEoa(cursor.getInt(cursor.getColumnIndex("_qianbao_switch")) == 1);
		setNotifyCk(cursor.getInt(cursor.getColumnIndex("_caiku_switch")) == 1);
		setNotifyHr(cursor.getInt(cursor.getColumnIndex("_hr_switch")) == 1);
	}

	@Override
	public ContentValues toValues() {
		ContentValues values = new ContentValues();
		values.put("_account_id", getAccountId());
		values.put("_feedback", getFeedback());
		values.put("_navigation_sort", getNavigationSort());
		values.put("_navigation_hiden", getNavigationHiden());
		values.put("_helper_edited", getHelperEdited());
		values.put("_notify_receive", isNotifyShow() ? 1 : 0);
		values.put("_notify_show", isNotifyShowContent() ? 1 : 0);
		values.put("_qianbao_switch", isNotifyEoa() ? 1 : 0);
		values.put("_caiku_switch", isNotifyCk() ? 1 : 0);
		values.put("_hr_switch", isNotifyHr() ? 1 : 0);
		return values;
	}

	public static MoAccountSetting restoreWithAccountId(Context context, long accountId) {
		Cursor cursor = null;
		MoAccountSetting accountSetting = null;
		try {
			// The account id is a long, so concatenating it yields a plain numeric literal in the
			// selection.
			String selection = "_account_id=" + accountId;
			cursor = context.getContentResolver().query(CONTENT_URI, null, selection, null, null);
			// Only the first matching row is used; null is returned when none exists.
			if (cursor != null && cursor.moveToFirst()) {
				accountSetting = new MoAccountSetting();
				accountSetting.restore(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return accountSetting;
	}

	/**
	 * Updates only rows that already exist for the account; if there are none, nothing is written
	 * and no row is created.
	 */
	public static void saveFeedback(Context context, long accountId, String feedback) {
		ContentValues values = new ContentValues();
		values.put("_feedback", feedback);
		String selection = "_account_id=" + accountId;
		context.getContentResolver().update(CONTENT_URI, values, selection, null);
	}

	/**
	 * The helder argument is written to the hidden-list column. Observers are notified after the
	 * update so they read the new values.
	 */
	public static void saveNavigationSort(Context context, long accountId, String sort, String helder) {
		ContentValues values = new ContentValues();
		values.put("_navigation_sort", sort);
		values.put("_navigation_hiden", helder);
		String selection = "_account_id=" + accountId;
		context.getContentResolver().update(CONTENT_URI, values, selection, null);
		context.getContentResolver().notifyChange(NOTIFY_NAVIGATION_SORT_URI, null);
	}

	/**
	 * Uses the same notification URI as saveNavigationSort, so the same observers are told.
	 */
	public static void saveHelperEdited(Context context, long accountId, String sort) {
		ContentValues values = new ContentValues();
		values.put("_helper_edited", sort);
		String selection = "_account_id=" + accountId;
		context.getContentResolver().update(CONTENT_URI, values, selection, null);
		context.getContentResolver().notifyChange(NOTIFY_NAVIGATION_SORT_URI, null);
	}

	/**
	 * text must match one of the exact keys below to choose a column. value is stored as given,
	 * and restore treats only 1 as on.
	 */
	public static void updateNotifiy(Context context, long accountId, String text, int value) {
		ContentValues values = new ContentValues();
		if ("NOFITY_SHOW".equals(text)) {
			values.put("_notify_receive", value);
		}
		if ("NOFITY_SHOW_CONTENT".equals(text)) {
			values.put("_notify_show", value);
		}

		if ("EOA".equals(text)) {
			values.put("_qianbao_switch", value);
		}
		if ("FCS".equals(text)) {
			values.put("_caiku_switch", value);
		}
		if ("HR".equals(text)) {
			values.put("_hr_switch", value);
		}
		// An unrecognized key leaves values empty, so no update is issued.
		if (values.size() != 0) {
			String selection = "_account_id=" + accountId;
			context.getContentResolver().update(CONTENT_URI, values, selection, null);
		}
	}
}
