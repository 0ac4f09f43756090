/*
 * Slides a view in from above on show and out upward on dismiss, using the given height as the
 * slide distance. The shown flag holds the intended state, so repeated calls in the same direction
 * do nothing. During the exit animation the view stays visible, and it becomes GONE only when that
 * animation ends.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 顶部横幅：show 时从上方滑入，dismiss 时滑出后隐藏
 */
public class BannerController {
    private static final int ANIMATION_DURATION = 300;

    private View view;
    private int height;
    private boolean shown;

    public BannerController(Context context, View view, int height) {
        this.view = view;
        this.height = height;
        // The starting state comes from the view. INVISIBLE and GONE both count as hidden, so the
        // first show() animates in.
        shown = view.getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (shown) {
            return;
        }
        shown = true;
        // clearAnimation stops any slide still running before the new one starts from the view's
        // laid-out position.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        // Runs from -height to 0, so the view starts one banner height above where it is laid out
        // and settles into place.
        TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
        anim.setDuration(ANIMATION_DURATION);
        view.startAnimation(anim);
    }

    public void dismiss() {
        if (!shown) {
            return;
        }
        shown = false;
        view.clearAnimation();
        // Moves upward by the full height. The view snaps back to its layout position afterwards,
        // which is why the end callback hides it.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -height);
        anim.setDuration(ANIMATION_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // a show() during the animation keeps the banner
                if (!shown) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        view.startAnimation(anim);
    }
}
