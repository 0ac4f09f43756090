/*
 * Vertical scroll view that intercepts touches only for mostly vertical drags, so horizontal
 * gestures reach its children. It also saves its scroll offset and restores it after the next
 * layout. onRestoreInstanceState keeps the saved state and requests a layout. onLayout then
 * applies the position once, clamped to the scroll range measured by that layout.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MainScrollView extends ScrollView {
	private GestureDetector mGestureDetector;
	private SavedState savedState;

	public MainScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Both must agree: the base class wants to intercept, and the detector reports a scroll
		// whose vertical distance exceeds the horizontal one.
		return super.onInterceptTouchEvent(ev)
				&& mGestureDetector.onTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// savedState is consumed here, so the restore happens once and later layouts keep the
		// user's position.
		if (savedState != null) {
			int yspos = savedState.savedScrollPosition;
			savedState = null;
			int childHeight = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				childHeight = child.getMeasuredHeight();
			}
			// Scroll range is the child's height minus the inner height. For example, a child of
			// 1500 with 1000 of inner height gives 500, so a saved 800 is clamped to 500.
			int scrollRange = Math.max(0, childHeight
					- (b - t - getPaddingBottom() - getPaddingTop()));

			if (yspos > scrollRange) {
				yspos = scrollRange;
			} else if (yspos < 0) {
				yspos = 0;
			}
			// scrollTo is skipped when already at the target.
			if (getScrollY() != yspos) {
				scrollTo(0, yspos);
			}
		}
		Log.i("gv", this + " onLayout " + getScrollY());
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Log.i("gv", this + " onSaveInstanceState " + getScrollY());
		// Force our ancestor class to save its state
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState ss = new SavedState(superState);
		ss.savedScrollPosition = getScrollY();
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		Log.i("gv", this + " onRestoreInstanceState");
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// Applying the offset is deferred to onLayout, because child heights are not yet known
		// when state is restored.
		savedState = ss;
		requestLayout();
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// True only when the vertical movement is strictly larger; equal movement does not
			// intercept.
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Writes the scroll offset after the base state, and the Parcel constructor reads it back in
	 * the same order.
	 */
	static class SavedState extends BaseSavedState {
		public int savedScrollPosition;

		SavedState(Parcelable superState) {
			super(superState);
		}

		public SavedState(Parcel source) {
			super(source);
			savedScrollPosition = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(savedScrollPosition);
		}

		@Override
		public String toString() {
			return "MainScrollView.SavedState{"
					+ Integer.toHexString(System.identityHashCode(this))
					+ " scrollPosition=" + savedScrollPosition + "}";
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
