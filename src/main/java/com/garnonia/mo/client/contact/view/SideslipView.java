/*
 * A row container whose children sit side by side, each one a "screen" the user swipes between by
 * moving scrollX with a Scroller. Measuring sums the children's widths and layout places them left
 * to right. On release the target screen is chosen either by fling velocity or by a half-width
 * rule, then animated. A tap with no drag clicks the owning SideslipListView at the stored
 * position, or closes the row if it is not on screen 0. setListView must be called before any
 * touch arrives, because listView is used on every touch path.
 */
package com.garnonia.mo.client.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 左右滑动的view
 */
public class SideslipView extends ViewGroup {
	private static final int DEFAULT_DURATION = 250;

	// Children whose height is match_parent, measured again after the first pass
	private final ArrayList<View> matchParentChildren = new ArrayList<View>(1);

	/**
	 * Drives the snap animation; computeScroll reads it on each frame.
	 */
	private Scroller scroller;

	/**
	 * Created on the first handled touch and recycled on up or cancel.
	 */
	private VelocityTracker velocityTracker;

	private SideslipListView listView;
	/**
	 * The position without headers; PerformClick adds the header count before clicking.
	 */
	private int listItemPosition;

	/** The current screen index */
	private int currentScreen = 0;

	private int maximumVelocity;
	/**
	 * The sum of the widths of visible children, written by onLayout and read by snapToScreen.
	 */
	private int totalWidth;

	/**
	 * The X of the last drag step, in this view's local coordinates, against which the next delta
	 * is taken.
	 */
	private float lastMotionX;
	private int activePointerId;

	private static final int TOUCH_MODE_NONE = 0;
	private static final int TOUCH_MODE_DOWN = 1;
	private static final int TOUCH_MODE_TAP = 2;
	/**
	 * DOWN is set on touch down. TAP is set by CheckForTap once the tap timeout passes without a
	 * drag, and NONE on cancel.
	 */
	private int touchMode = TOUCH_MODE_NONE;

	/**
	 * Becomes true once a drag has passed the touch slop, and from then on every move scrolls the
	 * row.
	 */
	private boolean scrolled;
	private boolean needSlide = true;

	private static final int MIN_CHILD_COUNT = 2;

	/** Velocity X above which a fling is triggered */
	private static final int SNAP_VELOCITY = 1000;

	private int touchSlop;

	private CheckForTap pendingCheckForTap;
	private PerformClick performClick;
	private Callback callback;

	/**
	 * Called from snapToScreen when notify is true. It fires as the animation starts and reports
	 * the target screen.
	 */
	public static interface Callback {
		public void onScreenChange(final View view, final int screen);// 回调接口,返回当前显示的屏数
	}

	public SideslipView(final Context context) {
		super(context);
		initWorkspace();
	}

	public SideslipView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initWorkspace();
	}

	/**
	 * Shared by both constructors. maximumVelocity caps the fling speed, and touchSlop sets the
	 * drag threshold.
	 */
	private void initWorkspace() {
		scroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		matchParentChildren.clear();
		// Width and height start from the size the parent offers. The children then only widen or
		// heighten the result.
		int widthSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

		int fullWidth = 0;
		int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			final View child = getChildAt(i);
			// measureChildWithMargins needs MarginLayoutParams, which checkLayoutParams ensures by
			// accepting only this class's LayoutParams.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.height == LayoutParams.MATCH_PARENT) {
				matchParentChildren.add(child);
			}
			fullWidth += child.getMeasuredWidth();
			measuredHeight = Math.max(measuredHeight, child.getMeasuredHeight());
		}

		// With the parent offering 300 and children 300 and 120 wide, the row measures 420 wide,
		// wider than the space it was given.
		widthSize = Math.max(widthSize, fullWidth);
		setMeasuredDimension(widthSize, measuredHeight);

		// The second pass is needed because a match_parent height is only known once the tallest
		// child has set this view's height. It remeasures those children to exactly that height,
		// minus padding and margins.
		for (int i = 0, size = matchParentChildren.size(); i < size; ++i) {
			final View view = matchParentChildren.get(i);
			final MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
			final int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight()
					+ lp.leftMargin + lp.rightMargin, lp.width);

			final int childHeightMeasureSpec;
			if (lp.height == LayoutParams.MATCH_PARENT) {
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop()
						- getPaddingBottom() - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
			} else {
				childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
						getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
			}
			view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}
	}

	/**
	 * GONE children take no space. Each child is placed at top 0 from x 0, so padding and margins
	 * are not applied here.
	 */
	@Override
	protected void onLayout(final boolean changed, int l, final int t, int r, final int b) {
		int childLeft = 0;

		final int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		totalWidth = childLeft;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The super result is kept, and only a horizontal move can turn it to true.
		boolean result = super.onInterceptTouchEvent(ev);
		if (needSlide) {
			final int action = ev.getAction();
			final float x = ev.getX();

			// The action is not masked, so only exact single-pointer DOWN and MOVE values match.
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastMotionX = x;
				listView.canTouchEnabled(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Once the finger drifts a touch slop from the down X, the gesture is taken from
				// the children. The list is told to stop intercepting so it will not scroll
				// vertically.
				if (Math.abs(x - lastMotionX) >= touchSlop) {
					result = true;
					// 停留在左右滑动的 item 时，不允许父view 响应action_move 事件
					listView.canTouchEnabled(false);
				}
				break;
			}
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		// Sliding needs at least two screens
		final int childCount = getChildCount();
		// With fewer than two children there is nothing to slide to, so the gesture is refused.
		if (childCount < MIN_CHILD_COUNT) {
			return false;
		}
		if (!needSlide) {
			return super.onTouchEvent(ev);
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final int action = ev.getAction();
		final float x = ev.getX();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = x;
			activePointerId = ev.getPointerId(0);
			scrolled = false;
			touchMode = TOUCH_MODE_DOWN;
			if (pendingCheckForTap == null) {
				pendingCheckForTap = new CheckForTap();
			}
			// 恢复已经滑动的item
			listView.resetOtherScreen(this);
			// If no drag starts within the tap timeout, CheckForTap shows the pressed state.
			postDelayed(pendingCheckForTap, ViewConfiguration.getTapTimeout());
			break;

		case MotionEvent.ACTION_MOVE:
			final int activePointerIndex = ev.findPointerIndex(activePointerId);
			if (activePointerIndex == -1) {
				Log.w("yy", "Invalid pointerId=" + activePointerIndex + " in onTouchEvent");
				break;
			}
			final float currentX = ev.getX(activePointerIndex);
			// The delta is the old X minus the current one, so a finger moving 20 px left scrolls
			// the content 20 px to the right, revealing later screens. The drag is not bounded
			// here; the snap on release brings scrollX back to a screen offset.
			final int deltaX = (int) (lastMotionX - currentX);

			if (scrolled) {
				lastMotionX = currentX;
				scrollBy(deltaX, 0);
			} else if (Math.abs(currentX - lastMotionX) >= touchSlop) {
				scrolled = true;
				lastMotionX = currentX;
				// 滑动时，禁止父view响应action_move事件
				listView.canTouchEnabled(false);
				scrollBy(deltaX, 0);
				setPressed(false);
				// Once a drag starts, the pending pressed feedback is dropped.
				removeCallbacks(pendingCheckForTap);
			}
			break;

		case MotionEvent.ACTION_UP:
			final int pointerIndex = ev.findPointerIndex(activePointerId);
			if (pointerIndex == -1) {
				Log.w("yy", "Invalid pointerId=" + pointerIndex + " in onTouchEvent");
				break;
			}
			final float upX = ev.getX(pointerIndex);
			final float upY = ev.getY(pointerIndex);
			removeCallbacks(pendingCheckForTap);
			// If CheckForTap already showed the pressed state, it is cleared here.
			if (touchMode == TOUCH_MODE_TAP) {
				setPressed(false);
				refreshDrawableState();
			}
			final VelocityTracker velocityTracker = this.velocityTracker;
			// Passing 1000 gives the velocity in pixels per second, capped at maximumVelocity.
			velocityTracker.computeCurrentVelocity(1000, maximumVelocity);

			int velocityX = (int) velocityTracker.getXVelocity();
			final int whichScreen = currentScreen;
			Log.d("yy", "velocityX:" + velocityX + ",scrolled:" + scrolled);
			// A positive velocity means the finger moved right, so at 1500 px/s on screen 1 the
			// row goes back to screen 0. Flings beyond SNAP_VELOCITY win over position, but only
			// while a screen exists in that direction.
			if (velocityX > SNAP_VELOCITY && whichScreen > 0) {
				snapToScreen(whichScreen - 1, true, DEFAULT_DURATION);
			} else if (velocityX < -SNAP_VELOCITY && whichScreen < getChildCount() - 1) {
				snapToScreen(whichScreen + 1, true, DEFAULT_DURATION);
			} else if (scrolled) {
				snapToDestination(true);
			} else {
				// This is a slow release with no drag. The row settles without notifying the
				// callback, and a release inside the bounds, give or take the slop, counts as a
				// click.
				snapToDestination(false);
				if (pointInView(upX, upY, touchSlop)) {
					performItemClick();
				}

			}
			// The list is allowed to intercept again for the next gesture.
			listView.canTouchEnabled(true);

			releaseTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(pendingCheckForTap);
			touchMode = TOUCH_MODE_NONE;
			setPressed(false);
			refreshDrawableState();
			listView.canTouchEnabled(true);
			releaseTracker();
			// On cancel the row settles to the nearest screen without notifying the callback.
			snapToDestination(false);
			break;

		// A new finger becomes the active pointer, and its X resets the drag base so the content
		// does not jump.
		case MotionEvent.ACTION_POINTER_DOWN:
			final int index = ev.getActionIndex();
			lastMotionX = ev.getX(index);
			activePointerId = ev.getPointerId(index);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// After the active pointer may have changed, the base is reread so the next move's
			// delta starts from the remaining finger.
			onSecondaryPointerUp(ev);
			final int pIndex = ev.findPointerIndex(activePointerId);
			lastMotionX = ev.getX(pIndex);
			break;
		}

		// Every handled action returns true, so this view keeps receiving the whole gesture.
		return true;
	}

	private void onSecondaryPointerUp(final MotionEvent ev) {
		// The action index bits give the index of the finger that lifted.
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
				>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			// If index 0 lifted, index 1 takes over; otherwise index 0 does.
			lastMotionX = (int) ev.getX(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				// This keeps the lifted finger's motion out of the fling velocity.
				velocityTracker.clear();
			}
		}
	}

	/**
	 * recycle returns the tracker to the platform pool. Nulling the field makes the next touch
	 * obtain a fresh one.
	 */
	private void releaseTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * The coordinates are local to this view, so the bounds run from 0 to its width and height,
	 * each widened by the slop.
	 */
	public boolean pointInView(final float localX, final float localY, final float slop) {
		return localX >= -slop && localY >= -slop && localX < ((getRight() - getLeft()) + slop)
				&& localY < ((getBottom() - getTop()) + slop);
	}

	private class CheckForTap implements Runnable {
		public void run() {
			touchMode = TOUCH_MODE_TAP;
			setPressed(true);
			refreshDrawableState();
		}
	}

	/**
	 * If the pressed state never showed because the release came before the tap timeout, it is
	 * shown now. The click is posted one tap timeout later so the feedback stays visible.
	 */
	public void performItemClick() {
		if (touchMode == TOUCH_MODE_DOWN) {
			setPressed(true);
			refreshDrawableState();
		}

		if (performClick == null) {
			performClick = new PerformClick();
		}
		postDelayed(performClick, ViewConfiguration.getTapTimeout());
	}

	private class PerformClick implements Runnable {
		@Override
		public void run() {
			setPressed(false);
			refreshDrawableState();

			// A tap on the first screen is passed to the list as an item click with id -1. On any
			// other screen, the tap closes the row instead.
			if (currentScreen == 0) {
				listView.performItemClick(listView, listItemPosition + listView.getHeaderViewsCount(), -1L);
			} else {
				snapToScreen(0, true, DEFAULT_DURATION);
			}
		}
	}

	@Override
	public void computeScroll() {
		// The platform calls this while drawing. Each call moves to the Scroller's current
		// position and asks for another frame until the animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * According to the position of current layout scroll to the destination.
	 *
	 * @param notify
	 *            to call {@link Callback#onScreenChange} or not
	 */
	private void snapToDestination(final boolean notify) {
		final int x = getScrollX();
		int whichScreen = currentScreen;
		// next and prev are clamped to the child range, so on the last screen next is the current
		// one.
		final int next = Math.min(getChildCount() - 1, whichScreen + 1);
		final int prev = Math.max(0, whichScreen - 1);

		// With children 300 and 120 wide, currentScreen 0 and scrollX 70, 70 ≥ 60 picks screen 1.
		// With scrollX 50 the test fails, 50 ≤ 150 holds, and screen 0 is picked.
		if (x >= getChildAt(next).getWidth() / 2) {
			whichScreen = next;
		} else if (x <= getChildAt(prev).getWidth() / 2) {
			whichScreen = prev;
		}

		Log.d("yy", "snapToDestination x:" + x + ",whichScreen:" + whichScreen);
		snapToScreen(whichScreen, notify, DEFAULT_DURATION);
	}

	/**
	 * snap to destination screen with animation
	 *
	 * @param whichScreen
	 *            The destination screen you want to see
	 * @param notify
	 *            to call {@link Callback#onScreenChange} or not
	 * @param duration
	 *            animation duration(millis-seconds)
	 */
	private void snapToScreen(int whichScreen, final boolean notify, final int duration) {
		final int count = getChildCount();
		// The screen index is clamped to 0..count-1.
		whichScreen = Math.min(count - 1, Math.max(0, whichScreen));
		int newX = 0;
		for (int i = 1; i <= whichScreen; ++i) {
			// Each step adds totalWidth minus the previous child's width. With children 300 and
			// 120, totalWidth is 420, so screen 1 sits at scrollX 420 − 300 = 120.
			newX += totalWidth - getChildAt(i - 1).getWidth();
		}

		// The screen is recorded before the animation runs, so getCurrentScreen reports the target
		// at once.
		currentScreen = whichScreen;

		final int x = getScrollX();
		final int delta = newX - x;
		// Only X moves. The Scroller starts from the current offset so that an interrupted
		// animation continues smoothly.
		scroller.startScroll(x, 0, delta, 0, duration);
		invalidate();
		if (notify && callback != null) {
			callback.onScreenChange(this, currentScreen);
		}
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void setListView(SideslipListView listView, final int position) {
		this.listView = listView;
		listItemPosition = position;
	}

	public void setSlide(boolean _needSlide) {
		needSlide = _needSlide;
	}

	public void switchToScreen(final int whichScreen, final boolean notify, final int duration) {
		// Nothing happens if the row is already on that screen, so no animation runs and no
		// callback fires.
		if (whichScreen == currentScreen) {
			return;
		}
		snapToScreen(whichScreen, notify, duration);
	}

	/**
	 * The callback is not notified for these shorter forms; the one-argument form also passes a
	 * duration of 0.
	 */
	public void switchToScreen(final int whichScreen, final int time) {
		switchToScreen(whichScreen, false, time);
	}

	public void switchToScreen(final int whichScreen) {
		switchToScreen(whichScreen, 0);
	}

	public void setCallback(final Callback callback) {
		this.callback = callback;
	}

	/**
	 * Only this class's LayoutParams are accepted, and the others are converted through the
	 * generateLayoutParams overloads.
	 */
	@Override
	protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/**
	 * Children added without params fill the parent in both directions.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * These add nothing to MarginLayoutParams. The gravity constructor accepts a value but does
	 * not store it.
	 */
	public static class LayoutParams extends MarginLayoutParams {

		public LayoutParams(final Context c, final AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(final int width, final int height) {
			super(width, height);
		}

		public LayoutParams(final int width, final int height, final int gravity) {
			super(width, height);
		}

		public LayoutParams(final ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(final MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(final LayoutParams source) {
			super(source);
		}
	}

}
