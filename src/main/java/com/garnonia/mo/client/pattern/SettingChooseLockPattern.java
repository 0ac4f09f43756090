/*
 * Settings variant of the choose screen: it keeps the action bar, fills it with the back layout,
 * and routes the bar's left click to Back, which cancels.
 */
package com.garnonia.mo.client.pattern;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.lock.Lock;
import com.garnonia.mo.client.lock.Unlock;

/**
 * 设置中开启或修改手势密码：与ChooseLockPattern相同，但显示带返回键的标题栏
 */
public class SettingChooseLockPattern extends ChooseLockPattern implements Unlock, Lock {

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so the fragment is installed; isHideActionbar returning false means the bar
        // is not hidden there.
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_back);
        actionBar.show();
        titleView = (TextView) actionBar.getCustomView().findViewById(R.id.back_title);
        titleView.setText(getTitle());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleView is null until onCreate fills it, so earlier calls only set the activity title.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected boolean isHideActionbar() {
        return false;
    }

    public void onClickLeft(View v) {
        onBackPressed();
    }

    public void onClickRight(View v) {
    }

    public void onClickRightImage(View v) {
    }
}
