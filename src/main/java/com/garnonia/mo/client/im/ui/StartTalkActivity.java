/*
 * Starts a talk from the contact picker. With exactly one contact ticked, it opens a chat with
 * that contact directly. With any other count, it falls back to the parent's OK handling. It also
 * passes the caller's own jid as an extra.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.content.Intent;

import com.garnonia.mo.client.im.provider.entity.MoContact;

import java.util.ArrayList;

public class StartTalkActivity extends CreateTalkActivity{
	
	public static void actionStart(Context context, ArrayList<MoContact> list,
			long accountId, String myJid) {
		Intent intent = new Intent(context, StartTalkActivity.class);
		intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
		intent.putExtra(EXTRA_LIST, list);
		intent.putExtra("_jid", myJid);
		context.startActivity(intent);
	}
	
	@Override
	public void onOkClick(){
		ArrayList<MoContact> selectLists = new ArrayList<MoContact>(selectContacts.values());
		// One contact opens a one-to-one chat and finishes this screen. Zero or several go to the
		// parent's handling.
		if(selectLists.size()==1){
			MoContact c = selectLists.get(0);
			ChatActivity.actionStart(this, mAccountId, c.getJid(), 1,getGoToSession());
			finish();
		}else{
			super.onOkClick();
		}
	}

	@Override
	public boolean getGoToSession() {
		return true;
	}
}
