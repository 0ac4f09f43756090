/*
 * One selectable option in a voting form, inflated by GroupVoteChecksView.addRow, which passes
 * itself as root. User toggles are forwarded to root so it can enforce single choice. setChecked
 * changes the state without triggering that forwarding. buildData turns the current state into a
 * request option for this vote.
 */
package com.garnonia.mo.client.im.vote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.net.pojo.VoteRequest;
import com.garnonia.mo.client.view.CompatibleCheckBox;

public class GroupVoteCheckView extends LinearLayout implements CompatibleCheckBox.OnCheckedChangeListener {

    private CompatibleCheckBox checkBox;
    private GroupVoteChecksView root;
    private VoteInfoResult.VoteOption option;

    public GroupVoteCheckView(Context context) {
        super(context);
    }

    public GroupVoteCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        checkBox = (CompatibleCheckBox) findViewById(R.id.op_check);
        checkBox.setOnCheckedChangeListener(this);
    }

    public void setData(GroupVoteChecksView root, VoteInfoResult.VoteOption op) {
        this.root = root;
        this.option = op;
        checkBox.setText(op.title);
    }

    @Override
    public void onCheckedChanged(CompatibleCheckBox buttonView, boolean isChecked) {
        // root is set only by setData, so the row must receive its data before the user can toggle
        // it.
        root.onCheckedChanged(this, isChecked);
    }

    public void setChecked(boolean b) {
        // Detaching the listener keeps root.onCheckedChanged from being re-entered while root is
        // clearing other rows inside its own loop.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(b);
        checkBox.setOnCheckedChangeListener(this);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public VoteRequest.Option buildData(String voteId) {
        VoteRequest.Option op = new VoteRequest.Option();
        op.jid = ImStatusProxy.Factory.getInstance().getJid();
        op.voteId = voteId;
        op.serialNumber = option.serialNumber;
        op.title = option.title;
        // The checked state is sent as the string "1" or "0".
        op.isVoted = isChecked() ? "1" : "0";
        return op;
    }
}
