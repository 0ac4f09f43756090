/*
 * Opens the settings screen for one chat. It reads the account id, jid and type from the intent,
 * finishes if any is missing, and shows a group or one-to-one settings fragment. Only the group
 * fragment receives the right-button tap and gets the first chance at back.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.util.Logging;

public class ChatSetActivity extends BackActivity implements Chat {
	private long accountId;
	
	private String jid;
	
	private int type;
	
	private Fragment fragment;
	
	public static void actionStart(Context context, long accountId, String jid, int type) {
		Intent intent = new Intent(context, ChatSetActivity.class);
		intent.putExtra(ARG_ACCOUNT_ID, accountId);
		intent.putExtra(ARG_USER_JID, jid);
		intent.putExtra(ARG_USER_TYPE, type);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// All extras are read before any check; -1 and TYPE_NONE mark missing values.
		accountId = getIntent().getLongExtra(ARG_ACCOUNT_ID, -1);
		jid = getIntent().getStringExtra(ARG_USER_JID);
		type = getIntent().getIntExtra(ARG_USER_TYPE, Chat.TYPE_NONE);
		
		if (accountId == -1) {
			Logging.w(this + " accountId can not be empty.");
			finish();
			return;
		}
		
		if (TextUtils.isEmpty(jid)) {
			Logging.w(this + " jid can not be empty.");
			finish();
			return;
		}
		
		if (type == Chat.TYPE_NONE) {
			Logging.w(this + " type can not be empty.");
			finish();
			return;
		}
		
		// A fragment restored after recreation is reused rather than replaced.
		fragment = getFragmentManager().findFragmentById(getContentId());
		if (fragment == null) {
			if (Chat.TYPE_GROUP == type) {
				fragment = ChatSetGroupFragment.newInstance(accountId, jid);
			} else {
				fragment = ChatSetFragment.newInstance(accountId, jid);
			}
			showFragment(getContentId(), fragment);
		}
	}
	
	@Override
	public void onClickRight(View v) {
		if (fragment instanceof ChatSetGroupFragment) {
			((ChatSetGroupFragment) fragment).onClickRight();
		}
	}
	
	@Override
	public void onBackPressed() {
		boolean result = false;
		// Only the group settings fragment can consume back; for the others result stays false and
		// the activity closes normally.
		if (fragment instanceof ChatSetGroupFragment) {
			result = ((ChatSetGroupFragment) fragment).onBackPressed();
		}
		if (!result) {
			super.onBackPressed();
		}
	}
}
