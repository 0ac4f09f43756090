/*
 * Hosts one chat screen. The static starters pack the account id, peer jid, chat type and a
 * return-to-sessions flag into the intent. onCreate validates these and installs a group or
 * one-to-one chat fragment, which reports back through the fragment callback. Back presses go to
 * the fragment first, and the load callback closes the screen if the account has changed.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoTCAgent;

import java.util.HashMap;

public class ChatActivity extends BackActivity implements Chat, ChatFragment.Callback {
	private long accountId;
	
	private String jid;
	
	private int type;
	
	private boolean gotoSession;
	
	public static void actionStart(Context context, long accountId, String jid, int type) {
		actionStart(context, accountId, jid, type, false);
	}
	
	public static void actionStart(Context context, long accountId, String jid, int type, boolean gotoSession) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra(ARG_ACCOUNT_ID, accountId);
		intent.putExtra(ARG_USER_JID, jid);
		intent.putExtra(ARG_USER_TYPE, type);
		intent.putExtra(ARG_GOTO_SESSION, gotoSession);
		// CLEAR_TOP brings an existing ChatActivity forward and removes the activities above it,
		// rather than stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * Builds a notification intent; NEW_TASK is added because it may be launched from outside any
	 * activity task.
	 */
	public static Intent getNofityIntent(Context context, long accountId, String jid, int type) {
	    Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ARG_ACCOUNT_ID, accountId);
        intent.putExtra(ARG_USER_JID, jid);
        intent.putExtra(ARG_USER_TYPE, type);
        intent.putExtra(ARG_GOTO_SESSION, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		gotoSession = getIntent().getBooleanExtra(ARG_GOTO_SESSION, false);
		
		// -1 marks a missing account id; any missing or empty extra finishes the activity before a
		// fragment is made.
		accountId = getIntent().getLongExtra(ARG_ACCOUNT_ID, -1);
		if (accountId == -1) {
			Logging.w(this + " accountId can not be empty.");
			finish();
			return;
		}
		
		jid = getIntent().getStringExtra(ARG_USER_JID);
		if (TextUtils.isEmpty(jid)) {
			Logging.w(this + " jid can not be empty.");
			finish();
			return;
		}
		
		type = getIntent().getIntExtra(ARG_USER_TYPE, Chat.TYPE_NONE);
		if (type == Chat.TYPE_NONE) {
			Logging.w(this + " type can not be empty.");
			finish();
			return;
		}
		
		Logging.i(String.format("ChatActivity onCreate %s/%s/%s", accountId,jid,type));
		
		// While this screen is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// After recreation the fragment manager already holds the fragment, so a new one is made
		// only the first time; the callback is set in both cases so it points at this instance.
		ChatFragment fragment = (ChatFragment) getFragmentManager().findFragmentById(getContentId());
		if (fragment == null) {
			if (Chat.TYPE_GROUP == type) { 
				fragment = ChatGroupFragment.newInstance_2(accountId, jid, type);
			} else {
				fragment = ChatFragment.newInstance(accountId, jid, type);
			}
			
			showFragment(getContentId(), fragment);
		}
		fragment.setCallback(this);
	}

	@Override
	public void onClickRightImage(View v) {
		ChatSetActivity.actionStart(this, accountId, jid, type);
		//聊天设置事件统计
		  HashMap<String, String> map = new HashMap<String, String>();
	      map.put("聊天设置", LoginStatusProxy.Factory.getInstance().getUid());
	      MoTCAgent.onEvent(this, "消息>消息", "聊天设置", map);
	}
	
	@Override
	public void onClickLeft(View v) {
	    onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		ChatFragment fragment = (ChatFragment) getFragmentManager().findFragmentById(getContentId());
		// The fragment may consume back; only otherwise does the screen close.
		if (fragment != null && fragment.onBackPressed()) {
		    return;
		}
		
		// When the screen was started with gotoSession, the main activity is opened with index 1
		// before this one finishes.
		if (gotoSession) {
			MainActivity.actionStart(this, 1);
		}
		super.onBackPressed();
	}

	@Override
	public void onLoadSuccess(long accountId) {
		// The fragment reports the account it loaded. A different account closes the screen with a
		// notice; a match shows the settings button.
		if (this.accountId != accountId) {
			Toast.makeText(this, R.string.im_account_changed, Toast.LENGTH_LONG).show();
			finish();
		} else {
			setRightImageVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSetTitle(String titltText) {
		setTitle(titltText);
	}
}
