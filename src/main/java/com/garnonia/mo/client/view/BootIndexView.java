/*
 * Marks the one child dot at the given index as activated and clears the rest. An index outside
 * 0..childCount-1 leaves every dot unactivated.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 分页小圆点：圆点为布局中的子 View，当前页的子 View 处于 activated 状态
 */
public class BootIndexView extends LinearLayout {

    public BootIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndexStatus(int index) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setActivated(i == index);
        }
    }
}
