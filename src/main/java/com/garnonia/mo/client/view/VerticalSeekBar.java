/*
 * A SeekBar laid out and drawn on its side. Measuring and size changes pass width and height
 * swapped to the base class, and drawing rotates the canvas, so the base class draws a horizontal
 * bar inside a tall view. Touch handling is replaced: the Y position within the padded height sets
 * the progress, with 0 at the bottom, and the thumb is placed again by passing the current size
 * back through onSizeChanged.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的SeekBar：把水平SeekBar旋转-90度绘制，底部为0，顶部为最大值；触摸位置按竖直方向换算成进度。
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Kept here so that start and stop tracking can be reported directly from the replaced touch
     * handling.
     */
    private OnSeekBarChangeListener onChangeListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        onChangeListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class lays out its track and thumb as if the view were h wide and w tall.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured as a horizontal bar, then swapped so the view itself is tall.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 degree rotation, translating by -height brings the drawing back into view:
        // the base class's x = 0 lands at the bottom edge and x = height at the top.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (onChangeListener != null) {
                onChangeListener.onStartTrackingTouch(this);
            }
            setPressed(true);
            setProgressFromTouch(event);
            break;
        case MotionEvent.ACTION_MOVE:
            setProgressFromTouch(event);
            break;
        case MotionEvent.ACTION_UP:
            setProgressFromTouch(event);
            setPressed(false);
            if (onChangeListener != null) {
                onChangeListener.onStopTrackingTouch(this);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            setPressed(false);
            if (onChangeListener != null) {
                onChangeListener.onStopTrackingTouch(this);
            }
            break;
        }
        // Returns true for every action while enabled, so the whole gesture stays with this view.
        return true;
    }

    private void setProgressFromTouch(MotionEvent event) {
        final int available = getHeight() - getPaddingTop() - getPaddingBottom();
        if (available <= 0) {
            return;
        }
        float y = event.getY() - getPaddingTop();
        // Example: a height of 220 with 10 px of padding top and bottom leaves 200; a touch at y
        // 60 is 50 into the track, so scale = 1 - 50/200 = 0.75 and a max of 100 gives progress
        // 75. Touches outside the track clamp to 0 or to max.
        float scale = 1f - Math.max(0f, Math.min(y, available)) / available;
        int progress = Math.round(scale * getMax());
        // setProgress tells the listener through onProgressChanged
        setProgress(progress);
        // Goes through this class's onSizeChanged, which swaps the size for the base class, so the
        // thumb is placed again for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    /**
     * Sets the progress and moves the thumb with it (the rotated thumb is only placed on a size
     * change).
     */
    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
