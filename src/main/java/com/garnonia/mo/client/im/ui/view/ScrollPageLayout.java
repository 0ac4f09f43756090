/*
 * Lays children side by side, each one page wide, and moves between them by scrolling this view
 * horizontally. onInterceptTouchEvent takes over horizontal drags, onTouchEvent follows the finger
 * and on release picks a page from fling velocity or position, and snapToScreen animates there
 * through the Scroller that computeScroll advances frame by frame. currentScreen is the shared
 * page index that onLayout restores and the listener reports.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页滚动布局：每个子View占满一页，左右滑动翻页
 */
public class ScrollPageLayout extends ViewGroup {
	/**
	 * Fling speed in pixels per second above which a release turns the page regardless of
	 * position.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int currentScreen;
	private int touchSlop;
	private float lastMotionX;
	private float downX;
	private boolean dragging;
	private OnScreenChangeListener onScreenChangeListener;

	public interface OnScreenChangeListener {
		/**
		 * @param total
		 *            总页码
		 * @param currentScreen
		 *            当前页码
		 */
		void onScreenChange(int total, int currentScreen);
	}

	public ScrollPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.onScreenChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Every child is forced to exactly the view's width; the tallest child sets this
			// view's height within the parent's limit.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-applies the current page after relayout, so a width change keeps the same page in
		// view.
		scrollTo(currentScreen * width, 0);
	}

	/**
	 * 滚动到指定页
	 */
	public void snapToScreen(int whichScreen) {
		int count = getChildCount();
		// Clamps to valid pages; with no children count - 1 is -1 and the result is page 0.
		whichScreen = Math.max(0, Math.min(whichScreen, count - 1));
		int width = getWidth();
		int dx = whichScreen * width - getScrollX();
		if (dx != 0) {
			// Duration equals the distance in milliseconds, capped at 400: width 720, scrollX 900,
			// page 1 gives dx -180 and 180 ms.
			scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 400));
			invalidate();
		}
		currentScreen = whichScreen;
		// The listener is told even when no scroll was needed.
		if (onScreenChangeListener != null) {
			onScreenChangeListener.onScreenChange(count, currentScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = downX = ev.getX();
			// A down during a running snap animation is intercepted at once so the user can catch
			// the moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (lastMotionX - x);
			lastMotionX = x;
			// Scroll is kept between the first and last page; three pages of width 720 allow 0 to
			// 1440.
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			int target = Math.max(0, Math.min(getScrollX() + dx, max));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			int width = Math.max(1, getWidth());
			// A positive velocity means the finger moved right, which goes back a page.
			if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else {
				// Otherwise the nearest page wins: scrollX 1000 with width 720 gives
				// (1000+360)/720 = 1; width is at least 1 so this never divides by zero.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}
}
