/*
 * Variant of the pattern check that keeps the action bar and shows a custom back bar whose title
 * follows the activity title. Its fragment hides the avatar view and shows the pattern track
 * instead of loading the head icon. Back or the left bar button finishes the activity rather than
 * moving the task to back.
 */
package com.garnonia.mo.client.pattern;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.lock.Lock;
import com.garnonia.mo.client.lock.Unlock;
import com.garnonia.mo.client.util.UiUtilities;

/**
 * 关闭手势密码界面
 */
public class CloseConfirmLockPattern extends ConfirmLockPattern implements Unlock,Lock{

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_back);
        actionBar.show();
        titleView = (TextView) actionBar.getCustomView().findViewById(R.id.back_title);
        titleView.setText(getTitle());
    }

    @Override
    protected Fragment createFragment() {
        return new CloseConfirmLockPatternFragment();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleView is null until onCreate assigns it, so a title set before then only reaches the
        // activity itself.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    
    static public class CloseConfirmLockPatternFragment extends ConfirmLockPatternFragment{
        
        @Override
        protected void loadDefaultHeadIcon() {
            UiUtilities.setVisibilitySafe(mHeadIconView, View.GONE);
            UiUtilities.setVisibilitySafe(patternTrackLayout, View.VISIBLE);
        }
        
    }
    
    /**
     * Click handler that routes through onBackPressed, so it also just finishes the activity.
     */
    public void onClickLeft(View v) {
        onBackPressed();
    }

    @Override
    protected boolean isHideActionbar() {
        return false;
    }

	public void onClickRight(View v) {
	}

	public void onClickRightImage(View v)
	{
		
	}

	@Override
	public void onBackPressed() {
	    finish();
	}
}
