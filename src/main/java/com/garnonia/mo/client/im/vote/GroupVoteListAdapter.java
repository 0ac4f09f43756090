/*
 * Binds GroupVoteListUiData items to group_vote_list_item rows and routes taps to the matching
 * vote screen. setData swaps in the list and the group-name flag and asks the ListView to redraw.
 * getView reuses rows through a ViewHolder kept in the row's tag, while the clickable vote
 * container carries its current data item in its own tag. A tap opens the detail screen for a
 * closed vote and the voting screen for an open one.
 */
package com.garnonia.mo.client.im.vote;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

import java.util.List;

public class GroupVoteListAdapter extends BaseAdapter {

	private List<GroupVoteListUiData> mDataset;

	private boolean mShowGroupName;

	/**
	 * One listener serves all rows; it reads the vote from the tapped view's tag, so a recycled
	 * row opens the vote it currently shows.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			GroupVoteListUiData data = (GroupVoteListUiData) v.getTag();
			if (data != null) {
				if (data.closed) {
					GroupVoteDetailActivity.actionStart(v.getContext(), data.groupId, data.voteId);
				} else {
					GroupVoteActivity.actionStart(v.getContext(), data.groupId, data.voteId);
				}
			}
		}
	};

	/**
	 * The list is kept by reference, not copied, so later changes the caller makes to it appear at
	 * the next redraw.
	 */
	public void setData(List<GroupVoteListUiData> data, boolean showGroupName) {
		mDataset = data;
		mShowGroupName = showGroupName;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until setData is called the list shows no rows.
		return mDataset == null ? 0 : mDataset.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows take their data straight from mDataset in getView, so getItem returns null for
		// every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh = null;
		// A row is inflated only when ListView offers no recycled view; the container's listener
		// is attached once here and kept.
		if (null == v) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_vote_list_item, parent, false);
			vh = new ViewHolder();
			vh.mUserIconView = (LoadCacheImageView) v.findViewById(R.id.user_icon);
			vh.mUserNameView = (TextView) v.findViewById(R.id.user_name);
			vh.mTimeView = (TextView) v.findViewById(R.id.time);
			vh.mTitleView = (TextView) v.findViewById(R.id.title);
			vh.mStatusDoingView = v.findViewById(R.id.status_doing);
			vh.mStatusCloseView = v.findViewById(R.id.status_close);
			vh.mStatusCloseView = (TextView) v.findViewById(R.id.status_close);
			vh.mVoteTipView = (TextView) v.findViewById(R.id.vote_tip);
			vh.mVoteGroupNameView = (TextView) v.findViewById(R.id.vote_group_name);
			vh.mVoteContainerView = v.findViewById(R.id.vote_container);
			vh.mVoteContainerView.setOnClickListener(clickListener);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}

		GroupVoteListUiData data = mDataset.get(position);

		vh.mUserNameView.setText(data.username);
		vh.mTimeView.setText(data.time);
		vh.mTitleView.setText(data.title);
		// Reset on every bind so the tag matches the row's current item.
		vh.mVoteContainerView.setTag(data);
		if (mShowGroupName) {
			vh.mVoteGroupNameView.setText(data.groupName);
			UiUtilities.setVisibilitySafe(vh.mVoteGroupNameView, View.VISIBLE);
		} else {
			UiUtilities.setVisibilitySafe(vh.mVoteGroupNameView, View.GONE);
		}
		// Both status views and the tip are set in each branch because a recycled row may still
		// show the other state.
		if (data.closed) {
			UiUtilities.setVisibilitySafe(vh.mStatusDoingView, View.GONE);
			UiUtilities.setVisibilitySafe(vh.mStatusCloseView, View.VISIBLE);
			vh.mVoteTipView.setText(R.string.group_vote_list_disabled);
		} else {
			UiUtilities.setVisibilitySafe(vh.mStatusDoingView, View.VISIBLE);
			UiUtilities.setVisibilitySafe(vh.mStatusCloseView, View.GONE);
			vh.mVoteTipView.setText(R.string.group_vote_list_enabled);
		}
		vh.mUserIconView.loadImage(data.iconUrl, R.drawable.ic_contact_head_default, false);
		return v;
	}

	public static class ViewHolder {
		/*** 用户头像 */
		public LoadCacheImageView mUserIconView;
		/*** 用户名称 */
		public TextView mUserNameView;
		/*** 投票时间 */
		public TextView mTimeView;
		/*** 投票标题 */
		public TextView mTitleView;
		/*** 投票进行中状态 */
		public View mStatusDoingView;
		/*** 投票关闭状态 */
		public View mStatusCloseView;
		/*** 投票状态提示文字 */
		public TextView mVoteTipView;
		/*** 投票群名称 */
		public TextView mVoteGroupNameView;
		/*** 投票主体 */
		public View mVoteContainerView;
	}
}
