/*
 * Reuses the draggable navigation grid for the helper edit area. It wraps the grid's callback so
 * that a click also passes the tapped cell view to this package's Callback.
 */
package com.garnonia.mo.client.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnonia.mo.client.navigation.DraggableGridLayout;
import com.garnonia.mo.client.navigation.Navigation;

/**
 * 助手编辑区：与导航排序相同的可拖动网格，回调换成 helper.Callback（点击时带上被点的格子）
 */
public class HelperEditGridLayout extends DraggableGridLayout {

    public HelperEditGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(final Callback cb) {
        // A null callback is passed on as null. Otherwise every event is forwarded, and
        // onViewNavigation finds the cell by its tag, which gives null if no child carries that
        // Navigation.
        super.setCallback(cb == null ? null : new com.garnonia.mo.client.navigation.Callback() {

            @Override
            public void onAddNavigation(View v, Navigation navigation) {
                cb.onAddNavigation(v, navigation);
            }

            @Override
            public void onViewNavigation(Navigation navigation) {
                // 每个格子的 tag 是它的 Navigation
                cb.onViewNavigation(findViewWithTag(navigation), navigation);
            }

            @Override
            public void onDragFinish() {
                cb.onDragFinish();
            }
        });
    }
}
