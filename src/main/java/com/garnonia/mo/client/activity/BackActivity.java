/*
 * Base for screens whose action bar uses a custom back layout with a left button, a title,
 * right-side text, image and container views, an unread sign and an extension-number label.
 * onCreate installs that layout and caches each view in a field. The setters here write straight
 * to those fields, so the ones that call a view directly must run after onCreate. Title changes
 * are mirrored into the custom title view. onClickLeft falls back to onBackPressed, and the
 * right-side click hooks are empty so subclasses can override them.
 */
package com.garnonia.mo.client.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.util.UiUtilities;

public abstract class BackActivity extends BaseActivity {
    private TextView leftTextView;
    private TextView rightTextView;
    private ViewGroup rightContainer;
    private ViewGroup rightImageContainer;
    private ImageView rightImageView;
    private TextView titleView;
    /**
     * 我的收藏新标签
     */
    private View unReadSignView;
    /**
    *  分机号
    *  */
    private TextView sipNumView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must supply an action bar, or getActionBar() returns null and this throws; the
        // custom view is set first so the lookups below search inside it.
        getActionBar().setCustomView(R.layout.actionbar_back);
        View view = getActionBar().getCustomView();
        leftTextView = (TextView) view.findViewById(R.id.back_left_container);
        rightTextView = (TextView) view.findViewById(R.id.back_right_text);
        rightContainer = (ViewGroup) view.findViewById(R.id.back_right_container);
        rightImageContainer = (ViewGroup) view.findViewById(R.id.back_right_image_container);
        rightImageView = (ImageView) view.findViewById(R.id.back_right_image);
        titleView = (TextView) view.findViewById(R.id.back_title);
        // The custom layout has its own title view, so the current activity title is copied into
        // it once here; later changes arrive through the setTitle overrides.
        titleView.setText(getTitle());
        sipNumView= (TextView) view.findViewById(R.id.ip_number);
        // Unlike the lookups above, this one goes through the activity window rather than the
        // custom action-bar view.
        unReadSignView = findViewById(R.id.unread_sign_view);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The null check covers calls made before onCreate has cached titleView; super still
        // stores the title, and onCreate copies it across later.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    public int getContentId() {
        return android.R.id.content;
    }

    public void setLeftIcon(int resid) {
        // Puts the drawable on the left of the text at its intrinsic size; the zeros leave the
        // other three sides empty.
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
    }

    public void setLeftText(int resid) {
        leftTextView.setText(resid);
    }

    public void setLeftVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(leftTextView, visibility);
    }

    public ViewGroup getRightContainer() {
        return rightContainer;
    }

    public void setCustomRightView(View view) {
        // Old children are removed first so the container holds just the given view; addView
        // throws if that view already has a parent.
        rightContainer.removeAllViews();
        rightContainer.addView(view);
    }

    public void setRightTextVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(rightTextView, visibility);
    }

    public void setRightTextEnabled(boolean enabled) {
        UiUtilities.setEnabledSafe(rightTextView, enabled);
    }

    public void setRightText(CharSequence text) {
        rightTextView.setText(text);
    }

    public void setRightText(int text) {
        rightTextView.setText(text);
    }

    public void setRightImageVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(rightImageContainer, visibility);
    }

    public void setRightImage(int resid) {
        rightImageView.setImageResource(resid);
    }

    public void setFavoriteUnReadSignVisibility(int visibility){
        UiUtilities.setVisibilitySafe(unReadSignView,visibility);
    }


    public void onClickLeft(View view) {
        // By default the left button acts as a normal back press; subclasses override this to
        // intercept it.
        onBackPressed();
    }

    public void onClickRight(View view) {

    }


    public void onClickRightImage(View view) {
    }



    public  void setSipNumber(CharSequence charSequence){
        sipNumView.setText(charSequence);
    }
    public  void setSipNumberVisibility(int visibility){
        UiUtilities.setVisibilitySafe(sipNumView, visibility);
    }
}
