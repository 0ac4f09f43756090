/*
 * First step of booking a meeting. It shows a meeting-name field, a meeting-type radio, and an
 * immediate-booking switch that is visible only for users allowed to book immediately. In the
 * title bar, the left image triggers the activity's back handling. The right text creates a new
 * meeting through ConferenceManager, copies the name, type and immediate flag into it, and opens
 * BookFragTimeCity in the content container.
 */
package com.daldelin.ui.book;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.confer.ConferenceManager;
import com.daldelin.context.CoreContext;
import com.daldelin.ui.frag.FragManager;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.user.UserManager;
import com.ql.tool.DeviceTool;

/**
 * 预定
 * 
 */
public class BookFrag extends MyFragment {

    @Override
    protected void checkAndFresh() {
        // There is nothing to load, so the check passes at once.
        passCheck();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.book;
    }

    @Override
    protected void onCreateContent() {
        super.onCreateContent();
        EditText name = (EditText) view.findViewById(R.id.meetingName);
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Showing or hiding the keyboard is posted 200 ms later. The captured v and
                // hasFocus belong to this focus change.
                CoreContext.getInstance().getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        DeviceTool.getInstance().visibleInputMethod(CoreContext.getInstance().getContext(), v, hasFocus);
                    }
                }, 200);
            }
        });
        DeviceTool.getInstance().hideInputMethodWhenPressEnter(CoreContext.getInstance().getContext(), name);
        // Users without the immediate-booking right never see the switch.
        view.findViewById(R.id.isImmediately).setVisibility(
                UserManager.getInstance().getCurrentUser().isCanImmediateReserve() ? View.VISIBLE : View.GONE);
        view.requestFocus();
    }

    @Override
    public int getTitleLayoutId() {
        return R.layout.title;
    }

    @Override
    public void onMakeTitle(View view, final Activity activity) {
        ((TextView) view.findViewById(R.id.title)).setText("会议预定");
        // 左文字
        view.findViewById(R.id.leftText).setVisibility(View.GONE);
        view.findViewById(R.id.leftImg).setVisibility(View.VISIBLE);
        // 事件
        view.findViewById(R.id.leftImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In MainActivity, back either steps out one level or asks before exiting.
                activity.onBackPressed();
            }
        });
        view.findViewById(R.id.rightText).setOnClickListener(new View.OnClickListener() {
            // The type is 2 when localMeeting is checked, otherwise 1. Immediate is true only when
            // the switch is both visible and checked, so a hidden switch always gives false.
            @Override
            public void onClick(View v) {
                // 构建会议
                Conference confer = ConferenceManager.getInstance().newMeeting();
                // 设置会议名称
                confer.setConferName(((TextView) BookFrag.this.view.findViewById(R.id.meetingName)).getText().toString());
                // 设置会议类型
                confer.setConferType(((RadioButton) BookFrag.this.view.findViewById(R.id.localMeeting)).isChecked() ? 2 : 1);
                // 设置是否是立即预定
                confer.setImmediately(BookFrag.this.view.findViewById(R.id.isImmediately).getVisibility() == View.VISIBLE
                        && ((Switch) BookFrag.this.view.findViewById(R.id.isImmediately)).isChecked());
                // 进入下一个视图
                FragManager.getInstance().in(BookFragTimeCity.class, 0, null, R.id.content, null, true);
                // Focus returns to the fragment root, so the name field loses focus and its
                // listener posts a keyboard hide.
                BookFrag.this.view.requestFocus();
            }
        });
    }
}
