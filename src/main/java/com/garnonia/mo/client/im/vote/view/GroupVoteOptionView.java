/*
 * One editable option row in the vote creation form, owned by GroupVoteOptionsView. A delete click
 * is passed to the owner, which hides the row rather than removing it. Text changes reach the
 * owner through a watcher the owner installs. buildData yields the trimmed title with a serial
 * number, or null when the input is blank.
 */
package com.garnonia.mo.client.im.vote.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;

public class GroupVoteOptionView extends LinearLayout implements View.OnClickListener {

    private View deleteView;
    private EditText inputView;
    private GroupVoteOptionsView groupVoteOptionsView;

    public GroupVoteOptionView(Context context) {
        super(context);
    }

    public GroupVoteOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        deleteView = findViewById(R.id.op_delete);
        deleteView.setOnClickListener(this);

        inputView = (EditText) findViewById(R.id.op_input);
    }

    @Override
    public void onClick(View v) {
        // The owner must have been set through setGroupVoteOptionsView before the delete button
        // can be clicked.
        groupVoteOptionsView.deleteOption(this);
    }

    public void setShowDeleteButton(boolean showDeleteButton) {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        deleteView.setVisibility(showDeleteButton ? View.VISIBLE : View.INVISIBLE);
    }

    public void setInputIndex(int index) {
        // The hint is a fixed prefix followed by the index the owner passes in.
        inputView.setHint("选项" + index);
    }

    public void setGroupVoteOptionsView(GroupVoteOptionsView groupVoteOptionsView) {
        this.groupVoteOptionsView = groupVoteOptionsView;
    }

    public boolean isEmpty() {
        // Input made only of whitespace counts as empty.
        return inputView.getText().toString().trim().length() <= 0;
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        inputView.addTextChangedListener(textWatcher);
    }
    
    public VoteInfoResult.VoteOption buildData(int index) {
        VoteInfoResult.VoteOption op = new VoteInfoResult.VoteOption();
        // The serial comes from the caller's running count, not from the row's position.
        op.serialNumber = String.valueOf(index);
        op.title = inputView.getText().toString().trim();
        // A blank title yields null, which the owner skips without consuming a serial number.
        if (TextUtils.isEmpty(op.title))
            op = null;
        return op;
    }
}
