/*
 * Container for a vote's option rows. These are either editable GroupVoteCheckView rows or
 * read-only result rows, under a header for the vote type and an optional total line. Editable
 * rows report toggles here; in single mode the other rows are unchecked, and Callback is told
 * whether any row is still checked. buildData collects request options from the editable rows in
 * child order. Result rows are ignored by both toggle handling and buildData.
 */
package com.garnonia.mo.client.im.vote.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.net.pojo.VoteRequest;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;
import java.util.List;

public class GroupVoteChecksView extends LinearLayout {

    private TextView voteTypeView;
    private TextView voteTotalView;
    private boolean singleChecked;
    private Callback callback;


    public GroupVoteChecksView(Context context) {
        super(context);
    }

    public GroupVoteChecksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        voteTypeView = (TextView) findViewById(R.id.vote_type);
        voteTotalView = (TextView) findViewById(R.id.vote_total);

        // singleChecked starts false, so passing true passes the change guard and sets the header
        // text; a call with false here would leave the header as inflated.
        setSingleChecked(true);

    }

    /**
     * Select style.
     *
     * @param single
     */
    public void setSingleChecked(boolean single) {
        if (singleChecked != single) {
            singleChecked = single;
            // true selects the group_vote_checkbox string and false selects group_vote_radio.
            voteTypeView.setText(single ? R.string.group_vote_checkbox : R.string.group_vote_radio);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void showTotalView(boolean show) {
        UiUtilities.setVisibilitySafe(voteTotalView, show ? View.VISIBLE :  View.GONE);
    }

    /**
     * Set vote total.
     * 
     * @param count
     *            total.
     */
    public void setTotal(int count) {
        String v = getResources().getString(R.string.group_vote_total_vote, count);
        SpannableStringBuilder spannable = new SpannableStringBuilder(v);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.backgroud_common));
        // The span covers only the character at index 1 of the formatted string, so only that
        // single character is coloured.
        spannable.setSpan(span, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        voteTotalView.setText(spannable);
    }

    public void addRow(VoteInfoResult.VoteOption op) {
        GroupVoteCheckView v = (GroupVoteCheckView) LayoutInflater.from(getContext()).inflate(R.layout.group_vote_check_item, this, false);
        v.setData(this, op);
        addView(v);
    }

    public void addRow(VoteInfoResult.VoteOption vo, boolean isVoted) {
        GroupVoteCheckResultView v = (GroupVoteCheckResultView) LayoutInflater.from(getContext()).inflate(R.layout.group_vote_check_result_item, this, false);
        v.setData(vo, isVoted);
        addView(v);
    }

    public void onCheckedChanged(GroupVoteCheckView view, boolean isChecked) {
        // checked latches true at the first checked editable row and is not re-evaluated after
        // that. Each row is read before it is cleared. Example: in single mode with A checked, the
        // user checks B; A reads as checked, so checked is true, then A is cleared. If the user
        // unchecks the only checked row, every row reads unchecked and the callback gets false.
        boolean checked = false;
        int index = getChildCount();
        for (int i = 0; i < index; i++) {
            View v = getChildAt(i);
            if (v instanceof GroupVoteCheckView) {
                GroupVoteCheckView cv = (GroupVoteCheckView) v;
                if (!checked) {
                    checked = cv.isChecked();
                }
                if (singleChecked && v != view) {
                    cv.setChecked(false);
                }
            }
        }

        // callback must be set before any row can be toggled.
        callback.onCheckedChange(checked);
    }

    public List<VoteRequest.Option> buildData(String voteId) {
        List<VoteRequest.Option> ops = new ArrayList<VoteRequest.Option>();
        int index = getChildCount();
        // Unchecked rows are included too and carry isVoted "0", so the request lists every
        // editable option.
        for (int i = 0; i < index; i++) {
            View view = getChildAt(i);
            if (view instanceof GroupVoteCheckView) {
                GroupVoteCheckView ov = (GroupVoteCheckView) view;
                VoteRequest.Option op = ov.buildData(voteId);
                ops.add(op);
            }
        }
        return ops;
    }

    public interface Callback {

        void onCheckedChange(boolean checked);
    }
}
