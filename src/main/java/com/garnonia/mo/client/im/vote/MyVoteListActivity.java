/*
 * Shows the logged-in user's own votes by reusing the group vote list fragment with settings for
 * this screen. The activity places a MyGroupVoteListFragment in its content container, or reuses
 * the one already attached there. The fragment reads the uid in onCreate, and refresh,
 * fetchVoteList and updateReadedStatus all depend on it. refresh asks VoteManager to reload from
 * the server, while fetchVoteList reads the stored Vote rows for that uid and parses their JSON
 * content. registerUri returns Vote.NOTIFY_URI for the base fragment to register.
 */
package com.garnonia.mo.client.im.vote;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.Vote;
import com.garnonia.mo.client.im.provider.entity.VoteState;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.util.MoAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVoteListActivity extends BackActivity {

	public static void actionStart(Context context) {
		Intent i = new Intent(context, MyVoteListActivity.class);
		// With CLEAR_TOP and SINGLE_TOP together, an instance already in the task is brought
		// forward and receives this intent, and activities above it are finished, rather than a
		// second copy being created.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the FragmentManager has already restored the earlier fragment into this
		// container, so looking it up first avoids stacking a second copy.
		Fragment f = getFragmentManager().findFragmentById(getContentId());
		if (f == null) {
			f = MyGroupVoteListFragment.newInstance();
		}
		showFragment(getContentId(), f);
	}

	public static class MyGroupVoteListFragment extends GroupVoteListActivity.GroupVoteListFragment {

		String uid;

		public static MyGroupVoteListFragment newInstance() {
			MyGroupVoteListFragment f = new MyGroupVoteListFragment();
			Bundle args = new Bundle();
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The uid is read once per fragment creation, so refresh, fetchVoteList and
			// updateReadedStatus must not run before onCreate.
			uid = LoginStatusProxy.Factory.getInstance().getUid();
		}

		@Override
		protected boolean isShowGroupName() {
			return true;
		}

		@Override
		protected boolean isShowPublishView() {
			return false;
		}

		@Override
		protected void refresh() {
			VoteManager.getInstance().refreshMyList(activity, uid);
		}

		@Override
		protected Uri registerUri() {
			return Vote.NOTIFY_URI;
		}

		@Override
		protected List<VoteInfoResult.VoteInfo> fetchVoteList() {
			List<VoteInfoResult.VoteInfo> vs = new ArrayList<VoteInfoResult.VoteInfo>();
			// Rows whose content fails to parse, or parses to null, are skipped silently, so the
			// returned list can be shorter than rs.
			List<Vote> rs = Vote.queryMyAll(activity, uid);
			Gson g = new Gson();
			for (Vote v : rs) {
				try {
					VoteInfoResult.VoteInfo vi = g.fromJson(v.content, VoteInfoResult.VoteInfo.class);
					if (vi != null)
						vs.add(vi);
				} catch (Throwable e) {
				}
			}
			return vs;
		}

		@Override
		protected Map<String, String> queryIconUrls(Context context, long accountId) {
			Map<String, String> maps = new HashMap<String, String>();
			// Only the current user's own jid is looked up, so the map holds at most one entry,
			// and it is empty when no contact is stored for it.
			String jid = ImStatusProxy.Factory.getInstance().getJid();
			MoContact c = MoContact.restoreWithJid(context, accountId, jid);
			if (c != null) {
				maps.put(c.getJid(), c.getImageUrl());
			}
			return maps;
		}

		@Override
		protected void updateReadedStatus() {
			// Marking votes as read is done off the calling thread.
			MoAsyncTask.runAsyncParallel(new Runnable() {
				@Override
				public void run() {
					VoteState.updateMyReaded(activity, uid);
				}
			});
		}
	}

}
