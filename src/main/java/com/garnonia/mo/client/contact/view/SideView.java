/*
 * Concrete side-slide container that only passes its constructor on to SideListItemView, so it can
 * be inflated from layout XML.
 */
package com.garnonia.mo.client.contact.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 侧滑容器，滑动与右侧宽度同 SideListItemView（默认按组织行：第二个子View中的第二个子View为右侧操作）
 */
public class SideView extends SideListItemView {

    public SideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
