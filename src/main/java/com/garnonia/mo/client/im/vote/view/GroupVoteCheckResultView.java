/*
 * Read-only row showing one vote option's result: a checkbox marked when the user voted for it,
 * the option title, and its ballot count followed by a vote-count suffix.
 */
package com.garnonia.mo.client.im.vote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.view.CompatibleCheckBox;

public class GroupVoteCheckResultView extends LinearLayout {

    private TextView totalView;
    private CompatibleCheckBox checkBox;

    public GroupVoteCheckResultView(Context context) {
        super(context);
    }

    public GroupVoteCheckResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        checkBox = (CompatibleCheckBox) findViewById(R.id.op_check);
        // The checkbox is made unclickable so the user cannot change a displayed result.
        checkBox.setClickable(false);

        totalView = (TextView) findViewById(R.id.op_total);
    }

    /**
     * Must be called after inflation, because the child views are looked up in onFinishInflate.
     */
    public void setData(VoteInfoResult.VoteOption v, boolean isVoted) {
        checkBox.setChecked(isVoted);
        checkBox.setText(v.title);
        totalView.setText(v.ballot + "票");
    }

}
