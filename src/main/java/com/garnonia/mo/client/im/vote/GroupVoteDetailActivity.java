/*
 * Detail variant of the group vote screen: it keeps the parent's loading, voting and deletion
 * flow, but its fragment always shows the vote totals and the result button. Rows always render in
 * result form, so an open vote is shown with its counts even when the user has not voted.
 */
package com.garnonia.mo.client.im.vote;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class GroupVoteDetailActivity extends GroupVoteActivity {
	
	public static void actionStart(Context context,String mucId,String id){
		Intent intent = new Intent(context,GroupVoteDetailActivity.class);
		intent.putExtra("_muc_id", mucId);
		intent.putExtra("_id", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	@Override
	protected Fragment createFragment(String groupJid,String voteId){
		return GroupVoteDetailFragment.newInstance(groupJid, voteId);
	}
	
	public static class GroupVoteDetailFragment extends GroupVoteFragment {
		public static GroupVoteFragment newInstance(String groupJid,
				String voteId) {
			GroupVoteDetailFragment f = new GroupVoteDetailFragment();
			Bundle args = new Bundle();
			args.putString("_muc_id", groupJid);
			args.putString("_id", voteId);
			f.setArguments(args);
			return f;
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}
		
		
		@Override
		protected boolean isShowTotalView() {
			return true;
		}
		@Override
		protected boolean isShowResultButton() {
			return true;
		}
		@Override
		protected void addRow(GroupVoteFragment.UiData result) {
			addRowResult(result);
		}
	}
}
