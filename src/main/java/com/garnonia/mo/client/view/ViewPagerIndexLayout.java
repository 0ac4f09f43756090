/*
 * A centered row of dot images, one per page. setSize rebuilds the dots, and setActivatedIndex
 * marks one of them activated, leaving the drawable to show the difference.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnonia.mo.client.R;

/**
 * ViewPager 页码指示：每页一个圆点，当前页的圆点处于 activated 状态
 */
public class ViewPagerIndexLayout extends LinearLayout {
    private static final float DOT_MARGIN_DP = 4f;

    public ViewPagerIndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 页数；只有一页或没有时不显示圆点
     */
    public void setSize(int size) {
        // Old dots are always removed first, so a size of 0 or 1 leaves the row empty.
        removeAllViews();
        if (size <= 1) {
            return;
        }
        // 4 dp on each side, so neighbouring dots are 8 dp apart.
        int margin = (int) (DOT_MARGIN_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.view_pager_index);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            addView(dot, lp);
        }
    }

    public void setActivatedIndex(int index) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // An index outside 0..count-1 deactivates every dot.
            getChildAt(i).setActivated(i == index);
        }
    }
}
