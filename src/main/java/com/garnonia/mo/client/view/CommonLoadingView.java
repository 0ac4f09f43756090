/*
 * A full-size loading overlay that appears and disappears by toggling its own visibility, with two
 * opt-in dismiss paths: a tap on the main container when setCanceledOnTouch(true) was called, and
 * a back-stack change when setCancelable(true) was called, which only arrives if this view is
 * registered as a FragmentManager back-stack listener.
 */
package com.garnonia.mo.client.view;

import android.app.FragmentManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.util.UiUtilities;

/**
 * 通用加载组件
 */
public class CommonLoadingView extends FrameLayout implements FragmentManager.OnBackStackChangedListener {

    private boolean cancelable;
    private boolean canceledOnTouch;

    private TextView msgText;

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation, so setMessage depends on this having run and fails
        // if the view was built without this layout.
        msgText = (TextView) findViewById(R.id.loading_msg);
        View main = findViewById(R.id.main_container);
        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touch dismissal hides the whole loading view only when setCanceledOnTouch(true)
                // was called.
                if (canceledOnTouch) {
                    hideLoading();
                }
            }
        };
        // Setting a click listener also makes the container clickable, so taps are consumed by the
        // overlay even when canceledOnTouch is false.
        main.setOnClickListener(listener);
    }


    public void showLoading() {
        UiUtilities.setVisibilitySafe(this, View.VISIBLE);
    }

    public void hideLoading() {
        UiUtilities.setVisibilitySafe(this, View.GONE);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanceledOnTouch(boolean cancelable) {
        this.canceledOnTouch = cancelable;
    }

    public void setMessage(CharSequence msg) {
        msgText.setText(msg);
    }

    @Override
    public void onBackStackChanged() {
        if (cancelable) {
            hideLoading();
        }
    }

    public boolean isShowing() {
        // isShown is true only when this view and every ancestor are visible and attached, so it
        // can be false right after showLoading.
        return isShown();
    }
}
