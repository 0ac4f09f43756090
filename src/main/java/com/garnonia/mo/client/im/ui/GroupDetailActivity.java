/*
 * Shows the detail screen of one group by hosting GroupDetailFragment in the content area. For a
 * VIEW intent, the account comes from the current login and the group jid from the Base64-encoded
 * last path segment of the data URI. Any other intent supplies both as extras. Bad VIEW data
 * closes the screen.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.Logging;

public class GroupDetailActivity extends BackActivity {
	private long accountId;
	private String groupJid;
	private GroupDetailFragment fragment;

	public static void actionStart(Context context, long accountId, String groupJid) {
		Intent intent = new Intent(context, GroupDetailActivity.class);
		intent.putExtra("_account_id", accountId);
		intent.putExtra("_muc_id", groupJid);
		// CLEAR_TOP removes any activities above an existing instance of this screen in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			Logging.w("group detail intent is empty");
			return;
		}

		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// VIEW 意图：群 jid 以 Base64 编码放在 uri 的最后一段
			accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
			Uri uri = intent.getData();
			String segment = uri == null ? null : uri.getLastPathSegment();
			if (TextUtils.isEmpty(segment)) {
				Logging.w("group detail uri has no group segment");
				finish();
				return;
			}
			try {
				// A segment that is not valid Base64, or that decodes to an empty jid, closes the
				// screen.
				groupJid = new String(Base64.decode(segment, Base64.DEFAULT));
			} catch (IllegalArgumentException e) {
				Logging.w("group detail uri segment is not valid base64", e);
				finish();
				return;
			}
			if (TextUtils.isEmpty(groupJid)) {
				Logging.w("group detail jid is empty");
				finish();
				return;
			}
		} else {
			// 来自应用内部的意图
			accountId = intent.getLongExtra("_account_id", 0);
			groupJid = intent.getStringExtra("_muc_id");
		}
		// After recreation the fragment already sits in the content container and is reused,
		// instead of a second one being built from the current values.
		fragment = (GroupDetailFragment) getFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = GroupDetailFragment.newInstance(accountId, groupJid);
		}
		showFragment(android.R.id.content, fragment);
	}
}
