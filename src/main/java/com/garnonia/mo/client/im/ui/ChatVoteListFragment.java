/*
 * Shows the votes of one group chat as swipeable pages with an index indicator. A loader queries
 * the group's stored votes and converts each one with Gson into a VoteInfo, skipping rows that
 * convert to null. It reloads whenever the group's vote notify URI reports a change. Each result
 * replaces the adapter's list and resizes the indicator. When the activity is created, the group's
 * votes are also marked as read in the background.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.provider.entity.Vote;
import com.garnonia.mo.client.im.provider.entity.VoteState;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.view.ViewPagerIndexLayout;

import java.util.ArrayList;
import java.util.List;

public class ChatVoteListFragment extends BaseProgressFragment {

	private String groupJid;

	private VotePagerAdapter adapter;

	private ViewPager viewPager;

	private ViewPagerIndexLayout indexLayout;

	public static ChatVoteListFragment newInstance(String groupJid) {
		ChatVoteListFragment fragment = new ChatVoteListFragment();
		Bundle args = new Bundle();
		args.putString("_muc_id", groupJid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments set by newInstance; the group jid chooses which votes are queried
		// and marked as read.
		groupJid = getArguments().getString("_muc_id");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.chat_vote_progress_fragment;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.chat_vote_list, container, false);
		indexLayout = (ViewPagerIndexLayout) root.findViewById(R.id.pager_index);
		viewPager = (ViewPager) root.findViewById(R.id.pager);
		// Child fragment managers exist only from API 17, so older devices host the pages in the
		// fragment's own manager.
		adapter = new VotePagerAdapter(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				? getChildFragmentManager() : getFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setPageMargin(0);
		// Keeps up to two pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				indexLayout.setActivatedIndex(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, new VoteLoaderCallback());
		MoAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				// Runs once per activity creation, separately from the loader and on its own
				// background thread.
				VoteState.updateGroupReaded(activity, groupJid);
			}
		});
	}

	private static class VoteLoader extends AsyncTaskLoader<UiVote> {

		private String groupJid;
		private ForceLoadContentObserver observer = new ForceLoadContentObserver();

		public VoteLoader(Context context, String groupJid) {
			super(context);
			this.groupJid = groupJid;
		}

		@Override
		protected void onStartLoading() {
			// Registered on each start and followed by a forced load, so every start re-queries
			// the votes and later changes under the group's URI trigger reloads.
			getContext().getContentResolver().registerContentObserver(Vote.getNotifyUri(groupJid), true, observer);
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			getContext().getContentResolver().unregisterContentObserver(observer);
		}

		@Override
		public UiVote loadInBackground() {
			Context context = getContext();
			UiVote d = new UiVote();
			d.votes = new ArrayList<VoteInfoResult.VoteInfo>();
			List<Vote> votes = Vote.query(context, groupJid);
			Gson g=new Gson();
			for (Vote v : votes) {
				// A vote that converts to null is left out, so the page count can be lower than
				// the number of stored rows.
				VoteInfoResult.VoteInfo vi=v.change(g);
				if(vi!=null)
					d.votes.add(vi);
			}
			return d;
		}
	}

	protected class VoteLoaderCallback implements LoaderManager.LoaderCallbacks<UiVote> {
		@Override
		public Loader<UiVote> onCreateLoader(int id, Bundle args) {
			return new VoteLoader(getActivity(), groupJid);
		}

		@Override
		public void onLoadFinished(Loader<UiVote> loader, UiVote data) {
			if (getActivity() != null) {
				// Passes true only while the content is not yet visible, which on later reloads is
				// false.
				setContentShown(true, !isContentVisible());
				adapter.setData(data.votes);
				indexLayout.setSize(data.votes.size());
				// Realigns the indicator after resizing, because the pager's current item may have
				// stayed the same while the count changed.
				indexLayout.setActivatedIndex(viewPager.getCurrentItem());
			}
		}

		@Override
		public void onLoaderReset(Loader<UiVote> loader) {
		}
	}

	private class VotePagerAdapter extends FragmentStatePagerAdapter {

		public VotePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		private List<VoteInfoResult.VoteInfo> datas;

		public void setData(List<VoteInfoResult.VoteInfo> votes) {
			datas = votes;
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting POSITION_NONE for every page makes notifyDataSetChanged destroy and
			// recreate all pages, so replaced data never shows in stale fragments.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Returns 0 until the first setData, so the pager has no pages before loading
			// finishes.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ChatVoteListItemFragment.newInstance(datas.get(position));
		}
	}

	private static class UiVote {
		public List<VoteInfoResult.VoteInfo> votes;
	}

}
