/*
 * Offers each touch to the children first and forwards it to the default recipient only when none
 * of them consumed it; without a recipient it acts as a plain LinearLayout.
 */
package com.garnonia.mo.client.pattern.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Like a normal linear layout, but supports dispatching all otherwise unhandled touch events to a
 * particular descendant. This is for the unlock screen, so that a wider range of touch events
 * than just the lock pattern widget can enter a pattern.
 */
public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout {

	/**
	 * Reused for every event to avoid allocating a Rect per touch.
	 */
	private final Rect mTempRect = new Rect();
	private View mDefaultTouchRecepient;

	public LinearLayoutWithDefaultTouchRecepient(Context context) {
		super(context);
	}

	public LinearLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultTouchRecepient(View defaultTouchRecepient) {
		mDefaultTouchRecepient = defaultTouchRecepient;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDefaultTouchRecepient == null) {
			return super.dispatchTouchEvent(ev);
		}

		if (super.dispatchTouchEvent(ev)) {
			return true;
		}
		// nobody took it: hand it to the default recipient, in its own coordinates
		mTempRect.set(0, 0, 0, 0);
		// Example: a recipient placed at (20, 100) turns the rect into (-20, -100), so a touch at
		// (50, 150) arrives at (30, 50); the event object itself is changed.
		offsetRectIntoDescendantCoords(mDefaultTouchRecepient, mTempRect);
		ev.setLocation(ev.getX() + mTempRect.left, ev.getY() + mTempRect.top);
		return mDefaultTouchRecepient.dispatchTouchEvent(ev);
	}
}
