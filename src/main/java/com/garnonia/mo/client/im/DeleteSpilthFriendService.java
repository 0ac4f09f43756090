/*
 * Runs on the IntentService worker thread for a list of MO friends passed as a serializable extra.
 * Each friend is deleted on the backend and then locally.
 */
package com.garnonia.mo.client.im;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.pojo.MoFriend;
import com.garnonia.mo.client.util.Logging;

import java.util.ArrayList;

/**
 * 删除多余的MO好友：已经是IM好友的MO好友，调用后台的删除好友接口并删除本地记录
 */
public class DeleteSpilthFriendService extends IntentService {

	private static final String EXTRA_FRIENDS = "friends";

	public static void actionStart(Context context, ArrayList<MoFriend> friends) {
		Intent intent = new Intent(context, DeleteSpilthFriendService.class);
		intent.putExtra(EXTRA_FRIENDS, friends);
		context.startService(intent);
	}

	public DeleteSpilthFriendService() {
		super("DeleteSpilthFriendService");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra ends the intent without doing any work.
		ArrayList<MoFriend> friends = (ArrayList<MoFriend>) intent.getSerializableExtra(EXTRA_FRIENDS);
		if (friends == null) {
			return;
		}
		// Each friend is tried on its own, so one failure is logged and the rest of the list is
		// still processed.
		for (MoFriend f : friends) {
			try {
				// 失败时抛出MessagingException，本地记录保留
				MessagingControllerImpl.getInstance(this).deleteMoFriend(f.getFriendUm(), f.getBorrowOrg());
				f.delete(this);
			} catch (Exception e) {
				Logging.w("", e);
			}
		}
	}
}
