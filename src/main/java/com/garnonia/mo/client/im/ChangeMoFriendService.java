/*
 * Runs on the IntentService worker thread and brings local MO friend records in line with the IM
 * roster. Any record still marked non-IM whose uid is among the account's IM friends is marked IM
 * and saved.
 */
package com.garnonia.mo.client.im;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.net.pojo.MoFriend;
import com.garnonia.mo.client.util.Logging;

import java.util.HashSet;
import java.util.List;

/**
 * 更新MoFriend自定义好友中的IM账号状态：已是IM好友的MoFriend标记为IM好友
 */
public class ChangeMoFriendService extends IntentService {

	private static final String EXTRA_ACCOUNT_ID = "accountId";

	public static void actionStart(Context context, long accountId) {
		Intent intent = new Intent(context, ChangeMoFriendService.class);
		intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
		context.startService(intent);
	}

	public ChangeMoFriendService() {
		super("ChangeMoFriendService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing account id reads as -1, and the intent is ignored.
		long accountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1);
		if (accountId == -1) {
			return;
		}
		try {
			// customid of every IM friend
			HashSet<String> imUids = new HashSet<String>();
			MoContact.queryFriends(this, accountId, imUids);
			List<MoFriend> friends = MoFriend.queryMoFriends(this, accountId);
			// An error is logged and ends the pass. Records saved before the error keep their
			// change.
			for (MoFriend f : friends) {
				if (f.getIsIM() == 0 && f.getFriendUm() != null && imUids.contains(f.getFriendUm())) {
					f.setIsIM(1);
					f.save(this);
				}
			}
		} catch (Exception e) {
			Logging.w("", e);
		}
	}
}
