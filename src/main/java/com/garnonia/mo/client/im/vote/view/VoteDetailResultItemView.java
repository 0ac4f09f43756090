/*
 * Row in a vote's detailed results showing the option serial, title, ballot and voters text, with
 * a voter section that expands and collapses on tap. Tapping the option container toggles
 * voterContainer between VISIBLE and GONE and sets the icon's activated state to match. setData
 * fills in the text but leaves the expansion state as it is.
 */
package com.garnonia.mo.client.im.vote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.vote.GroupVoteResultUiData;

public class VoteDetailResultItemView extends LinearLayout {

	private View voteOptionContainer;

	private TextView serialView;
	private TextView titleView;
	private TextView totalView;

	private ImageView iconView;
	private View voterContainer;

	private TextView votersView;
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any state other than VISIBLE, including INVISIBLE, counts as collapsed, so the next
			// tap opens the section.
			if (voterContainer.getVisibility() == View.VISIBLE) {
				voterContainer.setVisibility(View.GONE);
				// The activated flag mirrors the expansion state, so the icon can be drawn
				// differently by state.
				iconView.setActivated(false);
			} else {
				voterContainer.setVisibility(View.VISIBLE);
				iconView.setActivated(true);
			}
		}
	};

	public VoteDetailResultItemView(Context context) {
		super(context);
	}

	public VoteDetailResultItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {

		voteOptionContainer = findViewById(R.id.vote_option_container);
		voteOptionContainer.setOnClickListener(clickListener);

		voterContainer = findViewById(R.id.voter_container);

		serialView = (TextView) findViewById(R.id.serial);
		titleView = (TextView) findViewById(R.id.title);
		totalView = (TextView) findViewById(R.id.total);

		iconView = (ImageView) findViewById(R.id.icon);

		votersView = (TextView) findViewById(R.id.voters);

	}

	public void setData(GroupVoteResultUiData.Option op) {
		// The label is a fixed prefix, then the serial, then a colon; for example, serial "2"
		// gives the prefix plus "2:".
		serialView.setText("选项" + op.serialNumber + ":");
		titleView.setText(op.title);
		totalView.setText(op.ballot);
		votersView.setText(op.voters);
	}
}
