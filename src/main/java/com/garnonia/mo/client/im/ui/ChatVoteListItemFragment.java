/*
 * Shows one vote as a page with two lines: a labelled topic, and the sponsor's name with the
 * creation date. The vote arrives as a serialized VoteInfo in the fragment arguments. Tapping the
 * page opens GroupVoteActivity for that vote's group chat id and vote id.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.vote.GroupVoteActivity;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;

public class ChatVoteListItemFragment extends Fragment {

	private VoteInfoResult.VoteInfo voteInfo;

	public static Fragment newInstance(VoteInfoResult.VoteInfo vote) {
		ChatVoteListItemFragment fragment = new ChatVoteListItemFragment();
		Bundle args = new Bundle();
		// The vote is stored as a Serializable under this key, and onCreate reads it back under
		// the same key; both must match.
		args.putSerializable("arg_user_jid", vote);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		voteInfo = (VoteInfoResult.VoteInfo) getArguments().getSerializable(
				"arg_user_jid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.chat_vote_list_item, container,
				false);
		TextView line1View = (TextView) root.findViewById(R.id.line1);
		line1View.setText("[投票]" + voteInfo.topic);
		TextView line2View = (TextView) root.findViewById(R.id.line2);
		line2View.setText(voteInfo.sponsorName + "发表于" + voteInfo.dateCreated);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page's own activity is used, and the vote is identified by its group chat id
				// and vote id.
				GroupVoteActivity.actionStart(getActivity(),
						voteInfo.groupChatId, voteInfo.voteId);
			}
		});
		return root;
	}
}
