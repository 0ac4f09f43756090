/*
 * Removes a friend wherever it exists: as an IM roster entry found by jid, and as a saved MO
 * friend found by uid. Each part is skipped when its key is empty or no record is found.
 */
package com.garnonia.mo.client.im;

import android.content.Context;
import android.text.TextUtils;

import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoSession;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.pojo.MoFriend;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;

/**
 * 删除好友：IM好友从花名册删除（本地改为陌生人并隐藏会话），MO好友调用后台的删除好友接口并删除本地记录
 */
public class DeleteMoFriendTask extends MoAsyncTask<Void, Void, Boolean> {

	private TaskCallback callback;
	private Context context;
	private long accountId;
	private String jid;
	private String uid;

	/**
	 * jid 或 uid 可以为空；cb 可以为空
	 */
	public DeleteMoFriendTask(Tracker tracker, Context context, long accountId, String jid, String uid,
			TaskCallback cb) {
		super(tracker);
		this.context = context.getApplicationContext();
		this.accountId = accountId;
		this.jid = jid;
		this.uid = uid;
		this.callback = cb;
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		try {
			boolean deleted = false;
			boolean failed = false;
			// The roster delete is tried only when the local contact for the jid is a friend. On
			// success the contact becomes a stranger, its session is hidden and observers are
			// notified.
			MoContact c = TextUtils.isEmpty(jid) ? null : MoContact.restoreWithJid(context, accountId, jid);
			if (MoContact.isFriend(c)) {
				if (ImController.getInstance(context).deleteFriend(jid, c.getRemarkName(), c.getTeamName())) {
					MoContact.update2Strangers(context, accountId, jid);
					MoSession.update2hide(context, accountId, jid);
					MoContact.notifyChange(context, jid);
					deleted = true;
				} else {
					failed = true;
				}
			}
			MoFriend f = TextUtils.isEmpty(uid) ? null : MoFriend.getMoFriendByUmId(context, uid);
			if (f != null) {
				// 失败时抛出MessagingException
				MessagingControllerImpl.getInstance(context).deleteMoFriend(uid, f.getBorrowOrg());
				// The local record is deleted only after the backend call returns, so a backend
				// failure keeps it.
				f.delete(context);
				deleted = true;
			}
			// Success needs at least one removal and no failed roster delete. A failed roster
			// delete gives false even if the MO friend was removed, and finding neither record
			// also gives false.
			result = deleted && !failed;
		} catch (Exception e) {
			Logging.w("", e);
		}
		return result;
	}

	@Override
	protected void onSuccess(Boolean result) {
		if (callback != null) {
			callback.onSuccess(result);
		}
	}
}
