/*
 * A HorizontalListView that takes a touch gesture away from its children once horizontal movement
 * reaches the system touch slop. scrolled records whether the current gesture has become a drag;
 * it is reset on each down and also answered by isInterceptTap.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.meetme.android.HorizontalListView;

/**
 * 横向滚动列表，横向移动超过触摸阈值时拦截触摸事件
 */
public class HorizontalGridView extends HorizontalListView {
    
    private float lastMotionX;
    private boolean scrolled;
    
    private int touchSlop;

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                scrolled = false;
                // The inherited gesture detector is fed the down event so later scroll handling
                // has a starting point.
                mGestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if(!scrolled){
                    float x = ev.getX();
                    final int xDiff = (int) Math.abs(x - lastMotionX);
                    // With a touch slop of 16 px, moving from x=100 to 110 leaves events with the
                    // children; reaching 116 sets scrolled, the method returns true, and the rest
                    // of the gesture goes to this view's onTouchEvent.
                    if (xDiff >= touchSlop) {
                        scrolled = true;
                        mGestureDetector.onTouchEvent(ev);
                    }
                }
                break;
        }
        
        return scrolled;
    }
    
    @Override
    public boolean isInterceptTap() {
        return scrolled;
    }

}
