/*
 * An abstract fragment base that inflates a layout holding a progress view, a tip label and a
 * content container, then lets subclasses supply content through onCreateContentView. Callers
 * switch between the progress view and the content with setContentShown, with or without a fade.
 * The view references are set only in onCreateView, so the tip and visibility methods need that to
 * have run first.
 */
package com.garnonia.mo.client.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.garnonia.mo.client.R;

/**
 * Fragment基类，提供了基础的进度条显示功能<br>
 * 子类的内容视图放入contentContainer中，加载数据时显示进度视图
 */

public abstract class BaseProgressFragment extends Fragment {
    private View progressContainer;
    private ViewGroup contentContainer;
    private TextView progressTip;
    /**
     * Stored in onAttach so subclasses can reach the host activity without calling getActivity.
     */
    public Activity activity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutResId, so a subclass that overrides it must still provide
        // views with the three base_ ids, or these lookups return null.
        View view = inflater.inflate(getLayoutResId(), container, false);
        progressContainer = view.findViewById(R.id.base_progress_container);
        progressTip = (TextView) view.findViewById(R.id.base_progress_tip);
        contentContainer = (ViewGroup) view.findViewById(R.id.base_content_container);
        View v = onCreateContentView(inflater, contentContainer, savedInstanceState);
        // Only a view with no parent is added, which avoids the exception addView throws for a
        // view that already has a parent; a null result leaves the container empty.
        if (v != null && v.getParent() == null) {
            contentContainer.addView(v);
        }
        
        return view;
    }
    
    protected int getLayoutResId() {
        return R.layout.base_progress_fragment;
    }
    
    protected void setProgressTip(int resid) {
        progressTip.setText(resid);
    }

    protected void setProgressTip(CharSequence text) {
        progressTip.setText(text);
    }
    
    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);
    
    protected boolean isContentVisible() {
        return contentContainer.getVisibility() == View.VISIBLE;
    }

    protected void setContentShown(boolean shown) {
        setContentShown(shown, false);
    }

    /**
     * Returns silently when the fragment is not attached, since loading the fades needs a context.
     * Without animation, clearAnimation stops any fade still running, so the visibility change
     * shows at once.
     */
    public void setContentShown(boolean shown, boolean animate) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        if (shown) {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                contentContainer.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            } else {
                progressContainer.clearAnimation();
                contentContainer.clearAnimation();
            }

            progressContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                contentContainer.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
            } else {
                progressContainer.clearAnimation();
                contentContainer.clearAnimation();
            }
            progressContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
        }
    }
}
