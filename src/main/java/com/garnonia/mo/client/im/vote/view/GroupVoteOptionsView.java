/*
 * Editable list of vote options for creating a vote; new rows are inserted before the last child.
 * Rows are never removed: deleting hides a row with GONE, and adding first re-shows a hidden row
 * before inflating a new one. changeAddState disables the add control at 15 visible rows. isEmpty
 * reports fewer than two filled visible rows, and buildData numbers the non-blank visible rows
 * from 1. Text edits, adds and deletes all reach Callback.onItemContentChange, so the callback
 * must be set before any of them happen.
 */
package com.garnonia.mo.client.im.vote.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;

import java.util.ArrayList;
import java.util.List;

public class GroupVoteOptionsView extends LinearLayout {
    private View addContainer;
    private Callback callback;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires on every edit of any row, so callback must already be set.
            callback.onItemContentChange();
        }
    };

    public GroupVoteOptionsView(Context context) {
        super(context);
    }

    public GroupVoteOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        addContainer = findViewById(R.id.add);
        addContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows added from this control always get a delete button.
                addOption(true);
                callback.onItemContentChange();
            }
        });
    }

    public void setCallback(Callback cb) {
        callback = cb;
    }

    public void addOption(boolean showDeleteButton) {
        // index counts every child, including views that are not option rows.
        int index = getChildCount();
        boolean reuseed = false;
        // The first hidden row is reused as it was: its old text, hint and delete-button setting
        // are kept, not reset.
        for (int i = 0; i < index; i++) {
            View view = getChildAt(i);
            if (view instanceof GroupVoteOptionView) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    reuseed = true;
                    break;
                }
            }
        }
        if (reuseed) {
            changeAddState();
        } else {
            GroupVoteOptionView v = (GroupVoteOptionView) LayoutInflater.from(getContext()).inflate(R.layout.group_vote_create_op_item, this, false);
            v.setShowDeleteButton(showDeleteButton);
            // The hint uses the child count. Example: with 3 children, the new row gets hint index
            // 3 and is inserted at position 2, just before the last child. Reused rows keep their
            // older hints, so hints can differ from the visible order.
            v.setInputIndex(index);
            v.setVisibility(View.VISIBLE);
            v.setGroupVoteOptionsView(this);
            v.addTextChangedListener(textWatcher);
            // With no children, index - 1 is -1, which addView treats as appending at the end.
            addView(v, index - 1);
            changeAddState();
        }
    }

    public void deleteOption(GroupVoteOptionView view) {
        view.setVisibility(View.GONE);
        changeAddState();
        callback.onItemContentChange();
    }

    public void changeAddState() {
        int shown = 0;
        int index = getChildCount();
        for (int i = 0; i < index; i++) {
            View view = getChildAt(i);
            if (view instanceof GroupVoteOptionView) {
                if (view.getVisibility() == View.VISIBLE) {
                    shown++;
                }
            }
        }
        // The count includes blank rows, because only visibility is checked here.
        if (shown >= 15) {
            addContainer.setEnabled(false);
        } else {
            addContainer.setEnabled(true);
        }
    }

    public boolean isEmpty() {
        int count = 0;
        int index = getChildCount();
        for (int i = 0; i < index; i++) {
            View view = getChildAt(i);
            if (view instanceof GroupVoteOptionView) {
                if (view.getVisibility() == View.VISIBLE) {
                    if (!((GroupVoteOptionView) view).isEmpty()) {
                        count++;
                        // Stops as soon as two filled rows are found.
                        if (count >= 2) {
                            return false;
                        }
                    }
                }
            }
        }
        // Reached only with fewer than two filled rows, so this always returns true.
        return count < 2;
    }

    public List<VoteInfoResult.VoteOption> buildData() {
        List<VoteInfoResult.VoteOption> ops = new ArrayList<VoteInfoResult.VoteOption>();
        int index = getChildCount();
        // count advances only for non-blank rows. Example: visible rows "a", "", "b" give serials
        // 1 and 2.
        int count = 1;
        for (int i = 0; i < index; i++) {
            View view = getChildAt(i);
            if (view instanceof GroupVoteOptionView) {
                if (view.getVisibility() == View.VISIBLE) {
                    VoteInfoResult.VoteOption op = ((GroupVoteOptionView)view).buildData(count);
                    if (op != null) {
                        ops.add(op);
                        count++;
                    }
                }
            }
        }
        return ops;
    }

    public interface Callback {

        void onItemContentChange();
    }
}
