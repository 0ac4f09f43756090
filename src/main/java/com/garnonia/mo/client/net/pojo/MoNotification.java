/*
 * Offline push message persisted through a content provider. save inserts a row and records the
 * returned row id, restore and toValues map the object to and from columns, and the static helpers
 * query, check, update and delete rows scoped to one account. getNotifyDatas folds all of an
 * account's messages into one session row per system name, using the newest message as the preview
 * and counting the rows marked unread. The row id held by a saved object is what save, delete and
 * getUri use to target that row.
 */
package com.garnonia.mo.client.net.pojo;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.fragment.SessionFragment;
import com.garnonia.mo.client.im.provider.entity.MoNotificationColum;
import com.garnonia.mo.client.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 离线推送消息。JSON 字段来自推送服务，accountId、unreadFlag、unreadCount 只保存在本地。
 * unreadFlag 为 0 表示新消息（通知栏提示），unreadCount 为 0 表示消息列表中未读（红点）。
 */
public class MoNotification implements MoNotificationColum, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * NO_ID marks an object that has never been stored; save and delete test against it.
	 */
	private long id = NO_ID;
	/**
	 * Every query, update and delete below filters on this value, so rows of different accounts
	 * never mix in one result.
	 */
	private long accountId;
	private String mid;
	private String msgId;
	private String flowId;
	private String taskFlowId;
	private String taskId;
	private String taskSortId;
	private String title;
	private String secondTitle;
	private String msgBody;
	/**
	 * A long so it can be sorted on in the queries and formatted for the session list.
	 */
	private long sendDate;
	private String sysName;
	private String pageUrl;
	private String contentUrl;
	private String imgUrl;
	private String umId;
	/**
	 * Compared with FLAG_UNREAD by getUnreadNotifyWithSystem and updateNewNotification.
	 */
	private int unreadFlag;
	/**
	 * Compared with FLAG_UNREAD when getNotifyDatas counts unread rows per system.
	 */
	private int unreadCount;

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

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getTaskFlowId() {
		return taskFlowId;
	}

	public void setTaskFlowId(String taskFlowId) {
		this.taskFlowId = taskFlowId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskSortId() {
		return taskSortId;
	}

	public void setTaskSortId(String taskSortId) {
		this.taskSortId = taskSortId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSecondTitle() {
		return secondTitle;
	}

	public void setSecondTitle(String secondTitle) {
		this.secondTitle = secondTitle;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	public long getSendDate() {
		return sendDate;
	}

	public void setSendDate(long sendDate) {
		this.sendDate = sendDate;
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUmId() {
		return umId;
	}

	public void setUmId(String umId) {
		this.umId = umId;
	}

	public int getUnreadFlag() {
		return unreadFlag;
	}

	public void setUnreadFlag(int unreadFlag) {
		this.unreadFlag = unreadFlag;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	@Override
	public Uri getUri() {
		// Only meaningful once id has been set by save or restore; with NO_ID the appended id does
		// not name a stored row.
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	/**
	 * 新消息插入，已保存的消息（有 id）按 id 覆盖
	 */
	@Override
	public void save(Context context) {
		// toValues never includes ID, so it is added only for an object that already has one. A
		// new object leaves the id to the provider.
		ContentValues values = toValues();
		if (id != NO_ID) {
			values.put(ID, id);
		}
		Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
		// The row id is read from the last segment of the URI the provider returns, so this object
		// keeps it for later saves, deletes and getUri.
		setId(Long.parseLong(uri.getLastPathSegment()));
	}

	@Override
	public void delete(Context context) {
		// An unsaved object has no row, so nothing is sent. The id is not reset afterwards, so a
		// later save sends the old id again.
		if (id != NO_ID) {
			context.getContentResolver().delete(getUri(), null, null);
		}
	}

	@Override
	public void restore(Cursor cursor) {
		// Each column is found by name through getColumnIndex, so the cursor must carry all of
		// these columns. query below passes a null projection, which returns every column.
		setId(cursor.getLong(cursor.getColumnIndex(ID)));
		setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
		setMid(cursor.getString(cursor.getColumnIndex(MID)));
		setMsgId(cursor.getString(cursor.getColumnIndex(MSG_ID)));
		setFlowId(cursor.getString(cursor.getColumnIndex(FLOW_ID)));
		setTaskFlowId(cursor.getString(cursor.getColumnIndex(TASK_FLOW_ID)));
		setTaskId(cursor.getString(cursor.getColumnIndex(TASK_ID)));
		setTaskSortId(cursor.getString(cursor.getColumnIndex(TASK_SORT_ID)));
		setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
		setSecondTitle(cursor.getString(cursor.getColumnIndex(SECOND_TITLE)));
		setMsgBody(cursor.getString(cursor.getColumnIndex(MSG_BODY)));
		setSendDate(cursor.getLong(cursor.getColumnIndex(SEND_DATE)));
		setSysName(cursor.getString(cursor.getColumnIndex(SYS_NAME)));
		setPageUrl(cursor.getString(cursor.getColumnIndex(PAGE_URL)));
		setContentUrl(cursor.getString(cursor.getColumnIndex(CONTENT_URL)));
		setImgUrl(cursor.getString(cursor.getColumnIndex(IMG_URL)));
		setUmId(cursor.getString(cursor.getColumnIndex(UM_ID)));
		setUnreadFlag(cursor.getInt(cursor.getColumnIndex(UNREAD_FLAG)));
		setUnreadCount(cursor.getInt(cursor.getColumnIndex(UNREAD)));
	}

	@Override
	public ContentValues toValues() {
		// Maps every field except id to its column, and null strings are stored as null values.
		// The column names come from MoNotificationColum.
		ContentValues values = new ContentValues();
		values.put(ACCOUNT_ID, accountId);
		values.put(MID, mid);
		values.put(MSG_ID, msgId);
		values.put(FLOW_ID, flowId);
		values.put(TASK_FLOW_ID, taskFlowId);
		values.put(TASK_ID, taskId);
		values.put(TASK_SORT_ID, taskSortId);
		values.put(TITLE, title);
		values.put(SECOND_TITLE, secondTitle);
		values.put(MSG_BODY, msgBody);
		values.put(SEND_DATE, sendDate);
		values.put(SYS_NAME, sysName);
		values.put(PAGE_URL, pageUrl);
		values.put(CONTENT_URL, contentUrl);
		values.put(IMG_URL, imgUrl);
		values.put(UM_ID, umId);
		values.put(UNREAD_FLAG, unreadFlag);
		values.put(UNREAD, unreadCount);
		return values;
	}

	@Override
	public String toString() {
		return "MoNotification [id=" + id + ", accountId=" + accountId + ", msgId=" + msgId
				+ ", sysName=" + sysName + ", title=" + title + ", sendDate=" + sendDate
				+ ", unreadFlag=" + unreadFlag + ", unreadCount=" + unreadCount + "]";
	}

	/**
	 * Shared reader for the list helpers. It runs the selection against CONTENT_URI, builds one
	 * object per row through restore, and closes the cursor in finally even if restore throws. A
	 * null cursor yields an empty list.
	 */
	private static List<MoNotification> query(Context context, String selection,
			String[] selectionArgs, String sortOrder) {
		List<MoNotification> result = new ArrayList<MoNotification>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CONTENT_URI, null, selection,
					selectionArgs, sortOrder);
			while (cursor != null && cursor.moveToNext()) {
				MoNotification n = new MoNotification();
				n.restore(cursor);
				result.add(n);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 该帐号是否已保存过此消息
	 */
	public static boolean isDuplicated(Context context, long accountId, String msgId) {
		Cursor cursor = null;
		try {
			String selection = ACCOUNT_ID + "=? AND " + MSG_ID + "=?";
			String[] selectionArgs = { String.valueOf(accountId), msgId };
			// Only the ID column is fetched because the row count alone answers the question.
			// Example: with account 7 and msgId m1 already stored, a second push of m1 for account
			// 7 returns true, while the same msgId under account 8 returns false.
			String[] projection = { ID };
			cursor = context.getContentResolver().query(CONTENT_URI, projection, selection,
					selectionArgs, null);
			return cursor != null && cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 某个系统的全部消息，最新的在前
	 */
	public static List<MoNotification> getNotificationWithSystemName(Context context,
			long accountId, String sysName) {
		String selection = ACCOUNT_ID + "=? AND " + SYS_NAME + "=?";
		String[] selectionArgs = { String.valueOf(accountId), sysName };
		// The descending sort puts the newest message at index 0.
		return query(context, selection, selectionArgs, SEND_DATE + " desc");
	}

	/**
	 * 某个系统还未提示过的新消息，按时间先后排列（最后一条最新）
	 */
	public static List<MoNotification> getUnreadNotifyWithSystem(Context context,
			long accountId, String sysName) {
		// Filters on unreadFlag only, so whether a message was opened in the list, which
		// unreadCount tracks, plays no part here.
		String selection = ACCOUNT_ID + "=? AND " + SYS_NAME + "=? AND " + UNREAD_FLAG + "=?";
		String[] selectionArgs = { String.valueOf(accountId), sysName,
				String.valueOf(FLAG_UNREAD) };
		return query(context, selection, selectionArgs, SEND_DATE + " asc");
	}

	/**
	 * 把该帐号的新消息都标为已提示
	 */
	public static void updateNewNotification(Context context, long accountId) {
		ContentValues values = new ContentValues();
		// The new flag is the literal 1. The update covers every system of the account at once,
		// not a single sysName.
		values.put(UNREAD_FLAG, 1);
		String where = ACCOUNT_ID + "=? AND " + UNREAD_FLAG + "=?";
		String[] whereArgs = { String.valueOf(accountId), String.valueOf(FLAG_UNREAD) };
		context.getContentResolver().update(CONTENT_URI, values, where, whereArgs);
	}

	/**
	 * 删除该帐号某个系统的全部消息
	 */
	public static void deleteRecordBySystemName(Context context, long accountId, String sysName) {
		String where = ACCOUNT_ID + "=? AND " + SYS_NAME + "=?";
		String[] whereArgs = { String.valueOf(accountId), sysName };
		// One bulk delete through the provider. Objects already loaded in memory keep their ids.
		context.getContentResolver().delete(CONTENT_URI, where, whereArgs);
	}

	/**
	 * 会话列表中的消息行：每个系统一行，显示最新一条消息和未读数
	 */
	public static List<SessionFragment.UiSession> getNotifyDatas(Context context, long accountId) {
		String selection = ACCOUNT_ID + "=?";
		String[] selectionArgs = { String.valueOf(accountId) };
		// All rows of the account with the newest first, so the first row met for each system is
		// its latest message.
		List<MoNotification> all = query(context, selection, selectionArgs, SEND_DATE + " desc");

		// LinkedHashMap keeps insertion order, so the sessions come out ordered by each system's
		// latest send time, with the most recent system first.
		LinkedHashMap<String, SessionFragment.UiSession> systems = new LinkedHashMap<String, SessionFragment.UiSession>();
		LinkedHashMap<String, Integer> unreads = new LinkedHashMap<String, Integer>();
		for (MoNotification n : all) {
			String sysName = n.getSysName();
			// Rows without a system name get no session row and are not counted.
			if (TextUtils.isEmpty(sysName)) {
				continue;
			}
			// Only the first, newest row of a system builds its session; later rows only add to
			// that system's unread count.
			if (!systems.containsKey(sysName)) {
				SessionFragment.UiSession s = new SessionFragment.UiSession();
				s.id = accountId;
				s.msgType = SessionFragment.UiSession.MSG_TYPE_NOTIFICATION;
				s.systemName = sysName;
				s.notification = n;
				s.name = getSystemTitle(context, sysName);
				s.headResId = getSystemHead(sysName);
				// EOA messages, and any message with an empty title, show the body as the preview;
				// all others show the title.
				if ("EOA".equals(sysName) || TextUtils.isEmpty(n.getTitle())) {
					s.content = n.getMsgBody();
				} else {
					s.content = n.getTitle();
				}
				s.timestamp = n.getSendDate();
				s.uiTime = DateUtils.formatTime(n.getSendDate());
				// The white colour value returned by getColor is stored here.
				s.backgroundResId = context.getResources().getColor(android.R.color.white);
				systems.put(sysName, s);
				unreads.put(sysName, 0);
			}
			// A row adds one when its unreadCount equals FLAG_UNREAD. The stored number is
			// compared, not summed.
			if (n.getUnreadCount() == FLAG_UNREAD) {
				unreads.put(sysName, unreads.get(sysName) + 1);
			}
		}

		List<SessionFragment.UiSession> results = new ArrayList<SessionFragment.UiSession>();
		for (SessionFragment.UiSession s : systems.values()) {
			int count = unreads.get(s.systemName);
			s.showUnread = count > 0;
			// Example: 150 unread rows show 99+, 5 show 5, and 0 shows 0 with showUnread false.
			s.unreadCount = count > 99 ? "99+" : String.valueOf(count);
			results.add(s);
		}
		return results;
	}

	/**
	 * Known system names map to localised string resources; any other name is shown as it is.
	 */
	private static String getSystemTitle(Context context, String sysName) {
		if ("EOA".equals(sysName)) {
			return context.getString(R.string.main_signed_report);
		} else if ("FCS".equals(sysName)) {
			return context.getString(R.string.main_chol_cool);
		} else if ("HR".equals(sysName)) {
			return context.getString(R.string.hr_notification_hr_title);
		} else if ("HR_BOSS".equals(sysName)) {
			return context.getString(R.string.hr_blessing_title);
		} else if ("MO_CORE".equals(sysName)) {
			return context.getString(R.string.notification_system_core);
		}
		return sysName;
	}

	/**
	 * Icon for each known system. MO_CORE has a title but no icon case here, so it and unknown
	 * names get the launcher icon.
	 */
	private static int getSystemHead(String sysName) {
		if ("EOA".equals(sysName)) {
			return R.drawable.ic_signed_report;
		} else if ("FCS".equals(sysName)) {
			return R.drawable.icon_notify_caiku;
		} else if ("HR".equals(sysName)) {
			return R.drawable.icon_notify_kaoqin;
		} else if ("HR_BOSS".equals(sysName)) {
			return R.drawable.boss_blessing_icon;
		}
		return R.drawable.ic_launcher;
	}
}
