/*
 * Compares each layout's bottom edge with the largest bottom seen so far. A smaller bottom reports
 * KEYBOARD_STATE_SHOW, and a later return to that bottom reports KEYBOARD_STATE_HIDE; the first
 * layout reports KEYBOARD_STATE_INIT. An optional bitmap background is painted at the largest size
 * laid out so far.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Layout that detects soft keyboard show/hide from changes of its bottom edge.
 */
public class ResizeLayout extends LinearLayout {

    // keyboard state
    public final static byte KEYBOARD_STATE_INIT = -1;
    public final static byte KEYBOARD_STATE_HIDE = -2;
    public final static byte KEYBOARD_STATE_SHOW = -3;

    private boolean mHasInit;
    private boolean mHasKeybord;
    private int mState;
    /**
     * Largest bottom edge seen, treated as the keyboard-hidden position.
     */
    private int lastBottom;
    private OnKbChangeListener mListener;
    private int maxWidth;
    private int maxHeight;
    private BitmapDrawable backgroudDrawable;
    
    public interface OnKbChangeListener {
        public void onKeyBoardStateChange(int state);
    }
    
	public void setOnKbStateListener(OnKbChangeListener listener) {
	    mListener = listener;
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		maxWidth = Math.max(maxWidth, r-l);
		maxHeight = Math.max(maxHeight, b-t);
		
		if (!mHasInit) {
			mHasInit = true;
			lastBottom = b;
			mState = KEYBOARD_STATE_INIT;
			if (mListener!=null) {
				mListener.onKeyBoardStateChange(mState);
			}
		}
		else {
			lastBottom = lastBottom < b ? b : lastBottom;
		}
		
		// Example: a first layout with b=1800 sets lastBottom to 1800 and reports INIT. A layout
		// with b=1000 then reports SHOW, and b=1800 again reports HIDE. Repeated layouts at 1000
		// report nothing more, because mState is already SHOW.
		if (mHasInit && lastBottom > b) {
			mHasKeybord = true;
			if (mListener!=null && mState != KEYBOARD_STATE_SHOW) {
				mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
			}
			
			mState = KEYBOARD_STATE_SHOW;
		}
		
		if (mHasInit && mHasKeybord && lastBottom == b) {
			mHasKeybord = false;
			if (mListener!=null && mState != KEYBOARD_STATE_HIDE) {
				mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
			}
			
			mState = KEYBOARD_STATE_HIDE;
		}
	}

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (backgroudDrawable != null) {
            // Bounds use the largest size seen, so the background is not squeezed when the layout
            // shrinks.
            backgroudDrawable.setBounds(0, 0, maxWidth, maxHeight);
            backgroudDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
    
    public void setBackground2(BitmapDrawable drawable) {
        // The old bitmap is recycled, so callers must not draw the previous drawable after
        // replacing it.
        if (backgroudDrawable != null && backgroudDrawable.getBitmap() != null) {
            backgroudDrawable.getBitmap().recycle();
        }
        backgroudDrawable = drawable;
        
        invalidate();
    }
    
	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
