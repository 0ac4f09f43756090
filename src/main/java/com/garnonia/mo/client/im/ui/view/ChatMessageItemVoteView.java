/*
 * Chat row for a group vote: binding shows the vote topic, and tapping the row starts
 * GroupVoteActivity with the vote's group chat id and vote id. onFinishInflate makes the whole row
 * the click target, and the click reads the UiMessage from the view's tag.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.ui.ChatFragment.UiMessage;
import com.garnonia.mo.client.im.vote.GroupVoteActivity;

public class ChatMessageItemVoteView extends FrameLayout implements ChatMessageItem,
        OnClickListener {
    private TextView line2View;

    public ChatMessageItemVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        line2View = (TextView) findViewById(R.id.vote_line2);
        setOnClickListener(this);
    }

    @Override
    public void setCallback(Callback callback) {
    }

    @Override
    public int getViewType() {
        return 100;
    }

    @Override
    public boolean isShowBackground() {
        return true;
    }

    @Override
    public boolean isShowHeadIcon() {
        return true;
    }

    @Override
    public boolean isShowCenterInLayout() {
        return false;
    }

    @Override
    public void setViewStatus(UiMessage newMsg) {
        // Any non-null message bound here must carry voteInfo; a null message leaves the topic
        // text unchanged.
        if (newMsg != null) {
            line2View.setText(newMsg.voteInfo.topic);
        }
    }

    @Override
    public void onClick(View v) {
        UiMessage ui = (UiMessage) v.getTag();
        // Untagged rows and messages without voteInfo ignore the tap.
        if (ui != null && ui.voteInfo != null) {
            GroupVoteActivity.actionStart(getContext(), ui.voteInfo.groupChatId,
                    ui.voteInfo.voteId);
        }
    }

}
