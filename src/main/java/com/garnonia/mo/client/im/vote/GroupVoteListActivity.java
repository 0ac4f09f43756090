/*
 * Shows the votes of one group chat as a list and reloads it whenever the vote content URI for
 * that group changes. The activity reads the group id and name from its intent, hosts one
 * GroupVoteListFragment and opens the create screen from its right-hand button. The fragment
 * registers a ContentObserver in onActivityCreated. Every change runs a LoadDataTask that reads
 * stored Vote rows, parses their JSON, drops deleted or undatable votes, sorts the rest and hands
 * them to GroupVoteListAdapter, then marks the group's votes as read. onDestroy unregisters the
 * observer and cancels running loads through the shared tracker.
 */
package com.garnonia.mo.client.im.vote;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.provider.entity.MoGroupMemeber;
import com.garnonia.mo.client.im.provider.entity.Vote;
import com.garnonia.mo.client.im.provider.entity.VoteState;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.net.pojo.VoteInfoResult.VoteInfo;
import com.garnonia.mo.client.util.DateUtils;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 群投票列表
 * 
 */
public class GroupVoteListActivity extends BackActivity {

	private String groupId;
	private String groupName;

	/**
	 * Both extras use the keys that onCreate reads back; with CLEAR_TOP and SINGLE_TOP an instance
	 * already in the task is brought forward and the activities above it are finished, instead of
	 * a new one being stacked.
	 */
	public static void actionStart(Context context ,String groupId,String groupName ){
		Intent intent = new Intent(context, GroupVoteListActivity.class);
		intent.putExtra("_muc_id", groupId);
		intent.putExtra("_muc_name",groupName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupId = getIntent().getStringExtra("_muc_id");
		groupName = getIntent().getStringExtra("_muc_name");
		// A new fragment is created only when none is already attached to the content container,
		// as after a configuration change.
		Fragment f = getFragmentManager().findFragmentById(getContentId());
		if (f == null) {
			f = GroupVoteListFragment.newInstance(groupId, groupName);
		}
		showFragment(getContentId(), f);
		setRightText(R.string.group_vote_publish);
		setRightTextVisibility(View.VISIBLE);
	}

	@Override
	public void onClickRight(View v) {
		GroupVoteCreateActivity.actionStart(this, groupId, groupName);
	}

	public static class GroupVoteListFragment extends BaseProgressFragment {

		String groupJid;
		private String groupName;

		private GroupVoteListAdapter adapter;
		/**
		 * Shared by every LoadDataTask so that onDestroy can cancel all loads still running.
		 */
		MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
		private ListView listView;
		private View emptyContainer;
		private TextView emptyTipView;
		private View votePublishView;
		private Handler handler = new Handler();

		/**
		 * onChange is posted on the main thread through handler; each notification starts a fresh
		 * LoadDataTask in parallel, so overlapping loads can run and whichever finishes last sets
		 * the list.
		 */
		private ContentObserver observer = new ContentObserver(handler) {
			public void onChange(boolean selfChange) {
				new LoadDataTask(tracker).executeParallel();
			}
		};

		public static GroupVoteListFragment newInstance(String groupId, String groupName) {
			GroupVoteListFragment f = new GroupVoteListFragment();
			Bundle args = new Bundle();
			args.putString("_muc_id", groupId);
			args.putString("_muc_name", groupName);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// getArguments() is read without a null check, so the fragment must be created through
			// newInstance.
			groupJid = getArguments().getString("_muc_id");
			groupName = getArguments().getString("_muc_name");
		}

		@Override
		protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.group_vote_list, container, false);
			emptyContainer = rootView.findViewById(R.id.empty_container);
			emptyTipView = (TextView) rootView.findViewById(R.id.empty_tip);
			votePublishView = rootView.findViewById(R.id.vote_publish);
			votePublishView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Activity a = getActivity();
					// The publish button in the list body delegates to the host's onClickRight,
					// which in GroupVoteListActivity opens the create screen; a host that is not a
					// BackActivity ignores the click.
					if (a != null && a instanceof BackActivity) {
						((BackActivity) a).onClickRight(v);
					}
				}
			});
			listView = (ListView) rootView.findViewById(R.id.list);
			listView.setEmptyView(emptyContainer);
			// Header and footer are added before setAdapter, as ListView on older platforms
			// requires; they shift positions by one, which does not matter because rows find their
			// vote through the view tag, not the position.
			listView.addFooterView(inflater.inflate(R.layout.empty_view, listView, false));
			listView.addHeaderView(inflater.inflate(R.layout.empty_view, listView, false));
			adapter = new GroupVoteListAdapter();
			listView.setAdapter(adapter);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// notifyForDescendants is true, so a change to any URI under the group's vote URI also
			// triggers a reload.
			activity.getContentResolver().registerContentObserver(registerUri(), true, observer);
			// Calling onChange directly performs the first load without waiting for a
			// notification; refresh then passes the group to VoteManager, and if that writes under
			// the observed URI the observer reloads the list.
			observer.onChange(true);
			refresh();
		}

		/**
		 * registerUri, fetchVoteList, queryIconUrls, isShowGroupName and isShowPublishView are
		 * overridable, so a subclass can list votes from another source and change the row and
		 * empty-state display.
		 */
		protected Uri registerUri() {
			return Vote.getNotifyUri(groupJid);
		}

		protected void refresh() {
			VoteManager.getInstance().refresh(activity, groupJid);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			activity.getContentResolver().unregisterContentObserver(observer);
			tracker.cancellAllInterrupt();
		}

		/**
		 * Each stored Vote keeps its VoteInfo as JSON in content; a row whose JSON fails to parse
		 * or yields null is skipped inside the loop, so one bad row does not lose the others.
		 */
		protected List<VoteInfo> fetchVoteList() {
			List<VoteInfo> vs = new ArrayList<VoteInfo>();
			List<Vote> rs = Vote.queryAll(activity, groupJid);
			Gson g = new Gson();
			for (Vote v : rs) {
				try {
					VoteInfo vi = g.fromJson(v.content, VoteInfo.class);
					if (vi != null) {
						vs.add(vi);
					}
				} catch (Throwable e) {

				}
			}
			return vs;
		}

		protected Map<String, String> queryIconUrls(Context context, long accountId) {
			return MoGroupMemeber.queryIconUrl(context, accountId, groupJid);
		}

		protected boolean isShowGroupName() {
			return false;
		}

		protected boolean isShowPublishView() {
			return true;
		}

		/**
		 * Result of one load: datas for the adapter, or error holding a user-facing message when
		 * the load failed.
		 */
		private static class UiData {
			public List<GroupVoteListUiData> datas;
			public String error;
		}

		private class LoadDataTask extends MoAsyncTask<Void, Void, UiData> {

			public LoadDataTask(MoAsyncTask.Tracker tracker) {
				super(tracker);
			}

			@Override
			protected UiData doInBackground(Void... params) {
				Logging.i("vote list doInBackground");
				UiData result = new UiData();
				result.datas = new ArrayList<GroupVoteListUiData>();
				try {
					final long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();

					Map<String, String> iconUrls = queryIconUrls(activity, accountId);

					List<VoteInfo> rs = fetchVoteList();
					// A new formatter per load, because SimpleDateFormat is not thread-safe and
					// parallel tasks would otherwise share one.
					SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());
					for (VoteInfo v : rs) {
						GroupVoteListUiData d = new GroupVoteListUiData();
						try {
							// dateCreated must match the pattern yy-MM-dd HH:mm; a null or
							// unparseable date throws, and continue drops that vote before it is
							// added.
							d.createTime = sdf.parse(v.dateCreated).getTime();
							d.time = DateUtils.formatTime(d.createTime);
						} catch (Exception e) {
							continue;
						}
						// Deleted votes are left out as well; iconUrl is looked up by the vote's
						// jid and is null when the map has no entry for it.
						if (!v.isDeleted()) {
							d.groupId = v.groupChatId;
							d.voteId = v.voteId;
							d.title = v.topic;
							d.username = v.sponsorName;
							d.uid = v.sponsorUm;
							d.closed = v.isClose();
							d.iconUrl = iconUrls.get(v.jid);
							d.groupName = v.groupChatName;
							result.datas.add(d);
						}
					}

					// open votes first, then newest first
					Collections.sort(result.datas, new Comparator<GroupVoteListUiData>() {

						@Override
						public int compare(GroupVoteListUiData l, GroupVoteListUiData r) {
							// Closed votes sort after open ones whatever their age; within the
							// same state a larger createTime comes first. E.g. an open vote from
							// 10:00 precedes a closed one from 12:00, and of two open votes the
							// 12:00 one comes first.
							if (l.closed != r.closed) {
								return l.closed ? 1 : -1;
							}
							if (l.createTime > r.createTime) {
								return -1;
							}
							if (l.createTime < r.createTime) {
								return 1;
							}
							return 0;
						}
					});

					return result;
				} catch (MessagingException e) {
					Logging.w("", e);
					result.error = new MessagingExceptionParser(e).getErrorMessage(activity);
				} catch (Exception e) {
					Logging.w("", e);
					result.error = activity.getString(R.string.error_system);
				}
				return result;
			}

			@Override
			protected void onSuccess(UiData result) {
				// The fragment may have been detached while the task ran; then nothing is touched.
				if (getActivity() == null) {
					return;
				}
				if (result.error != null) {
					Toast.makeText(getActivity(), result.error, Toast.LENGTH_SHORT).show();
					// A load error closes the whole screen right after the toast.
					getActivity().finish();
				} else {
					setContentShown(true, !isContentVisible());
					adapter.setData(result.datas, isShowGroupName());
					// The publish button and the empty tip follow isShowPublishView, so a list
					// without the button also gets the other empty text.
					if (isShowPublishView()) {
						UiUtilities.setVisibilitySafe(votePublishView, View.VISIBLE);
						emptyTipView.setText(R.string.group_vote_list_empty);
					} else {
						UiUtilities.setVisibilitySafe(votePublishView, View.GONE);
						emptyTipView.setText(R.string.group_vote_my_list_empty);
					}
					// Marking read follows each successful load and runs as a background runnable,
					// off the main thread.
					updateReadedStatus();
				}
			}
		};

		protected void updateReadedStatus() {
			MoAsyncTask.runAsyncParallel(new Runnable() {

				@Override
				public void run() {
					VoteState.updateGroupReaded(activity, groupJid);
				}
			});
		}

	}
}
