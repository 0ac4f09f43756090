/*
 * A list row that slides sideways with a Scroller to reveal a right-side action view whose width
 * depends on the row type. scrollLeft and scrollBack start 150 ms animations, and computeScroll
 * moves the row one frame at a time. scrollByDistanceX chooses between the two after a drag, and
 * slided records the target of the last animation.
 */
package com.garnonia.mo.client.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.garnonia.mo.client.contact.UiContact;

/**
 * ListView Item 侧滑View
 * 
 *
 */
public class SideListItemView extends LinearLayout  implements SideListItem {
    private Scroller scroller;// 滑动
    /**
     * The default 0 equals UiContact.TYPE_ORG until setType is called.
     */
    private int type = 0;
    private static final int ANIMATION_TIME = 150;
    private boolean slided;

    public SideListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
    }

    /**
     * info type
     * 
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame applies the current offset and asks for another draw until the scroller
            // has finished.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public int getRightWidth() {
        int rightWidth;
        // Group rows report no action width, so scrollByDistanceX always sends them back.
        if(this.type == UiContact.TYPE_GROUPING){
            rightWidth = 0;
        }else{
            // 获取父视图信息
            ViewGroup rView;
            // The action container is child 1 for org rows and child 2 for all other rows; the
            // width of its second child is used.
            if(this.type == UiContact.TYPE_ORG){
                rView = (ViewGroup) getChildAt(1);
            }else {
                rView = (ViewGroup) getChildAt(2);
            }
            // 获取第二个子View是关注按钮, 或删除操作
            rightWidth = rView.getChildAt(1).getWidth();
        }
        return rightWidth;
    }

    @Override
    public void scrollByDistanceX() {
        int dx = getScrollX();
        int right = getRightWidth();
        // Opens fully once the drag reaches half the action width. With a width of 200, a drag of
        // 120 opens the row and a drag of 80 sends it back.
        if (dx > 0 && right > 0 && dx >= right / 2) {
            // 滑出超过一半时完全展开右侧
            scrollLeft();
        } else {
            // 滑动隐藏
            scrollBack();
        }
    }

    @Override
    public void scrollLeft() {
        slided = true;
        int right = getRightWidth();
        // Covers only the distance that remains, e.g. from 60 with a width of 200 it scrolls 140
        // further.
        int dx = right - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, ANIMATION_TIME);
        postInvalidate();
    }

    @Override
    public void scrollBack() {
        slided = false;
        // Animates from the current offset back to 0.
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, ANIMATION_TIME);
        postInvalidate();
    }

    @Override
    public boolean isSlided() {
        return slided;
    }
}
