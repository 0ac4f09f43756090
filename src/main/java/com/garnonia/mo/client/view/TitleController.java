/*
 * Slides a banner view vertically with a 250 ms linear animation: show moves it to y 0, and
 * dismiss moves it up by the height of heightView. Both go through slideBanner, which cancels any
 * running animation and starts an ObjectAnimator that drives the public setBannerYAnim setter by
 * its property name.
 */
package com.garnonia.mo.client.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class TitleController {

    private static final int ANIMATION_DURATION = 250;
    /**
     * Must match setBannerYAnim without its "set" prefix, or the animator cannot find the setter.
     */
    private static final String PROP_SET_BANNER_Y = "bannerYAnim";
    private static final LinearInterpolator INTERPOLATOR = new LinearInterpolator();
    private final View bannerView;
    /**
     * Guards dismiss only; show animates even when the banner is already shown.
     */
    private boolean shown = true;
    private Animator lastAnimator;
    private View heightView;

    public TitleController(Context ctx, View bannerView,View heightView) {
        this.bannerView = bannerView;
        this.heightView = heightView;
    }
    
    private int getBannerY() {
        return (int) bannerView.getY();
    }


    @SuppressWarnings("unused") // Called via reflection by ObjectAnimator.
    public void setBannerYAnim(int y) {
        bannerView.setY(y);
    }

    /**
     * Slides the banner back into view.
     *
     * @return always {@code true}.
     */
    public boolean show() {
        shown = true;
        slideBanner(0,null);
        return true;
    }

    /**
     * Callback that is notified when the hide animation is completed.
     */
    public static interface AnimationCallback {
        void onAnimationEnd();
    }
    
    /**
     * Hides the banner if it is currently shown, sliding it up by the height of the height view.
     *
     * @param onAnimationEnd called when hiding animation ends.
     */
    public void dismiss(final AnimationCallback onAnimationEnd) {
        if (shown) {
            shown = false;
            // For example, a 120 px height view sends the banner to y -120, above its shown
            // position.
            slideBanner(-heightView.getHeight(), onAnimationEnd);
        } 
    }
    
    private void slideBanner(int toY, AnimationCallback callback) {
        // Cancelling first means the new animation starts from wherever the banner currently is,
        // because getBannerY is read afterwards. Android's Animator sends onAnimationEnd after a
        // cancel, so a dismiss callback still fires when show interrupts the hide.
        if (lastAnimator != null) {
            lastAnimator.cancel();
        }

        final ObjectAnimator animator;

        final PropertyValuesHolder bannerY = PropertyValuesHolder.ofInt(
                PROP_SET_BANNER_Y,
                getBannerY(),
                toY);
        animator = ObjectAnimator.ofPropertyValuesHolder(this, bannerY);

        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(INTERPOLATOR);
        final AnimationCallback cb = callback;
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cb != null) cb.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                
            }
        });

        animator.start();
        lastAnimator = animator;
    }
}
