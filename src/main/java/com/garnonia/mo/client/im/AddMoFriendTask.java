/*
 * Adds a contact as a friend in the background. The backend result decides the outcome. On success
 * the contact goes into the IM roster when a jid can be found; otherwise it is saved locally as a
 * MO friend. A static set records uids in flight so the UI can call isAddingContact: the uid is
 * added in onPreExecute and removed when the task completes or is cancelled.
 */
package com.garnonia.mo.client.im;

import android.content.Context;
import android.text.TextUtils;

import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.pojo.AddMoFriendResult;
import com.garnonia.mo.client.net.pojo.MoFriend;
import com.garnonia.mo.client.net.service.AddMoContactToFriend;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;

import java.util.HashSet;

/**
 * 添加好友：先调用后台的添加好友接口；对方开通了IM时再加为IM好友，否则保存为MO好友
 */
public class AddMoFriendTask extends MoAsyncTask<Void, Void, Boolean> {

	/**
	 * 添加好友的回调，onSuccess(result, imFriend)中imFriend表示是否加为IM好友
	 */
	public interface AddMoFriendTaskCallback extends TaskCallback {
		public void onSuccess(boolean isSuccess, boolean imFriend);
	}

	/** 正在添加中的uid */
	private static final HashSet<String> addingUids = new HashSet<String>();

	/**
	 * Entries are per uid, not per task: two tasks for the same uid share one entry, and the first
	 * to finish removes it.
	 */
	public static boolean isAddingContact(String uid) {
		synchronized (addingUids) {
			return addingUids.contains(uid);
		}
	}

	private Context context;
	private long accountId;
	private String uid;
	private String name;
	private String org;
	private AddMoFriendTaskCallback callback;
	/**
	 * Written in doInBackground and read in onSuccess; true only when the IM roster add succeeded.
	 */
	private boolean imFriend;

	public AddMoFriendTask(Tracker tracker, Context context, long accountId, String uid, String name, String org,
			AddMoFriendTaskCallback cb) {
		super(tracker);
		this.context = context.getApplicationContext();
		this.accountId = accountId;
		this.uid = uid;
		this.name = name;
		this.org = org;
		this.callback = cb;
	}

	@Override
	protected void onPreExecute() {
		synchronized (addingUids) {
			addingUids.add(uid);
		}
		if (callback != null) {
			callback.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Stays false for any other result code or an exception, so the callback is told the add
		// failed.
		boolean result = false;
		try {
			AddMoFriendResult r = MessagingControllerImpl.getInstance(context).addMoContactToFriend(uid, name, org);
			int code = r.getResultCode();
			if (code == AddMoContactToFriend.RESULT_CODE_ADD_SUCCESSFUL) {
				// 对方是IM用户：加为IM好友
				imFriend = addImFriend();
				// If no jid is found or the roster add fails, the friend is still kept locally,
				// marked with isIM 1.
				if (!imFriend) {
					saveMoFriend(1);
				}
				result = true;
			} else if (code == AddMoContactToFriend.RESULT_CODE_NOT_IM_USER) {
				// The other side has no IM account, so only the local record is saved, with isIM
				// 0.
				saveMoFriend(0);
				result = true;
			}
		} catch (Exception e) {
			Logging.w("", e);
		}
		return result;
	}

	/**
	 * Looks for the jid on the local contact for this uid first, then asks the server by customid.
	 * Returns false without adding anything when neither lookup yields a jid.
	 */
	private boolean addImFriend() {
		ImController im = ImController.getInstance(context);
		MoContact c = MoContact.restoreWithUid(context, accountId, uid);
		if (c == null || TextUtils.isEmpty(c.getJid())) {
			c = im.fetchUserDetail("customid", uid);
		}
		if (c == null || TextUtils.isEmpty(c.getJid())) {
			return false;
		}
		return im.addFirend(c.getJid(), name);
	}

	/**
	 * isIm is stored as given, 1 or 0. ChangeMoFriendService later changes a 0 to 1 once the uid
	 * appears among the account's IM friends.
	 */
	private void saveMoFriend(int isIm) {
		MoFriend f = new MoFriend();
		f.setAccountId(accountId);
		f.setFriendUm(uid);
		f.setSurName(name);
		f.setBorrowOrg(org);
		f.setIsIM(isIm);
		f.save(context);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The uid is removed both here and in onCancelled, so a finished or cancelled task never
		// leaves its uid marked as adding.
		synchronized (addingUids) {
			addingUids.remove(uid);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled(Boolean result) {
		synchronized (addingUids) {
			addingUids.remove(uid);
		}
		super.onCancelled(result);
	}

	@Override
	protected void onSuccess(Boolean result) {
		// Both callback forms are called, the two-argument one first.
		if (callback != null) {
			callback.onSuccess(result, imFriend);
			callback.onSuccess(result);
		}
	}
}
