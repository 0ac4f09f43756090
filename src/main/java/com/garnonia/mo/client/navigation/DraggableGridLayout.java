/*
 * Lays out child views as a two-column grid of equal cells separated by a density-scaled gap, and
 * lets the user reorder them by long-press dragging. updateData or addData inflates one view per
 * Navigation, tags the view with that Navigation and attaches the click and long-click listeners.
 * A long click records the dragged index and starts a platform drag. The layout listens for drag
 * events itself and animates the other cells into their shifted places as the pointer settles over
 * new cells. When the drag ends, rearrange moves the dragged view to the last target index, resets
 * the drag state and requests a new layout, and then the Callback is told.
 */
package com.garnonia.mo.client.navigation;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;
import java.util.List;

public class DraggableGridLayout extends ViewGroup implements View.OnDragListener {
	private static final String TAG = "yy";
	private static final float DEFAULT_GRID_GAP = 10f;
	private static final int TRANSLATION_ANIMATION_DRUATION = 250;
	private int itemWidth;
	private int itemHeight;
	private int colCount = 2;

	private int gridGap;

	/**
	 * Index of the child being dragged, or -1 when no drag is in progress; getChildDrawingOrder
	 * also reads it.
	 */
	private int lastDragged = -1;
	/**
	 * Last valid cell the pointer rested over during a drag, or -1; it keeps its value while the
	 * pointer is over gaps or edges.
	 */
	private int lastTarget = -1;
	/**
	 * For each child index, the cell it is currently animated to during a drag, or -1 for its own
	 * cell; onLayout refills it with one -1 per child.
	 */
	private ArrayList<Integer> newPositions = new ArrayList<Integer>();
	private Callback callback;

	public DraggableGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnDragListener(this);
		float density = context.getResources().getDisplayMetrics().density;
		// With a density of 3, gridGap is 30 pixels.
		gridGap = (int) (DEFAULT_GRID_GAP * density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int pl = getPaddingLeft();
		int pt = getPaddingTop();
		int pr = getPaddingRight();
		int pb = getPaddingBottom();
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Gaps sit on both sides of every column: a width of 1000 with no padding and a gap of 30
		// gives (1000 - 90) / 2 = 455 per item.
		itemWidth = (width - pl - pr - gridGap * (colCount + 1)) / colCount;
		// Cells are four times as wide as they are high, so a width of 455 gives a height of 113.
		itemHeight = itemWidth / 4;

		int wSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
		int hSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(wSpec, hSpec);
		}
		// An empty grid still reserves one row of height. Five children with the values above give
		// 30 + 143 * 3 = 459 pixels.
		int rowCount = Math.max(1, getRowCount());
		int height = pt + pb + gridGap + (gridGap + itemHeight) * rowCount;
		setMeasuredDimension(width, height);
		Log.i(TAG, "onMeasure height:" + height + "," + getRowCount());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Rebuilt here so the animation bookkeeping matches the child order after rearrange.
		newPositions.clear();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			Rect rect = getRectByPosition(i);
			Log.i(TAG, "child.layout position=" + i + ", rect=" + rect);
			child.layout(rect.left, rect.top, rect.right, rect.bottom);
			newPositions.add(-1);
		}
	}

	public void setCallback(Callback cb) {
		callback = cb;
	}

	public void updateData(Context context, List<Navigation> ns) {
		removeAllViews();
		if (ns != null) {
			for (Navigation n : ns) {
				addData(context, n);
			}
		}
	}

	public void addData(Context context, Navigation n) {
		addData(context, n, false);
	}

	public void addData(Context context, Navigation n, boolean anim) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View data = inflater.inflate(R.layout.draggable_grid_item, this, false);
		data.setTag(n);
		data.setOnClickListener(clickListener);
		data.setOnLongClickListener(longClickListener);
		TextView name = (TextView) data.findViewById(R.id.name);
		name.setText(n.titleText);
		addView(data);
		if(anim){
			data.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
		}
	}

	private int getRowCount() {
		// Ceiling division: five children in two columns give three rows.
		return (getChildCount() + colCount - 1) / (colCount);
	}

	private Rect getRectByPosition(int position) {
		// Position 3 lands in column 1, row 1, whose left edge with the sample values is 30 + 485
		// = 515.
		int column = (position % colCount);
		int row = (position / colCount);
		int left = getPaddingLeft();
		left += gridGap + (itemWidth + gridGap) * column;
		int top = getPaddingTop();
		top += gridGap + (itemHeight + gridGap) * row;
		return new Rect(left, top, left + itemWidth, top + itemHeight);
	}

	private int getTargetByXY(int x, int y) {
		int target = -1;
		target = getPositionByXY(x, y);
		if (target >= 0) {
			Rect r = getRectByPosition(target);
			// Only the central part of a cell counts as a drop target
			r.inset(r.width() / 4, r.height() / 4);
			if (!r.contains((int) x, (int) y)) {
				target = -1;
			}
		}

		return target;
	}

	private int getPositionByXY(int x, int y) {
		int l = getPaddingLeft();
		int t = getPaddingTop();
		// Column and row come from dividing by the cell pitch; the result is -1 outside the grid's
		// rows and columns or past the last child.
		int colIndex = (x - l) / (itemWidth + gridGap);
		int rowIndex = (y - t) / (itemHeight + gridGap);
		int target = -1;
		if (x >= l && x < l + itemWidth + (itemWidth + gridGap) * colIndex && y >= t
				&& y < t + itemHeight + (itemHeight + gridGap) * rowIndex) {
			if (colIndex >= 0 && colIndex < colCount && rowIndex >= 0 && rowIndex < getRowCount()) {
				int position = (rowIndex * colCount) + colIndex;
				target = position;
				if (target < 0 || target >= getChildCount()) {
					target = -1;
				}
			}
		}
		return target;
	}

	private void animateGap(int target) {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (i == lastDragged) {
				continue;
			}

			int newPos = i;
			// Moving the dragged item forward shifts the cells between it and the target back by
			// one, and moving it backward shifts them forward. With lastDragged 1 and target 3,
			// children 2 and 3 slide to cells 1 and 2.
			if (lastDragged < target) {
				if (i >= lastDragged + 1 && i <= target) {
					newPos--;
				}
			} else if (target < lastDragged) {
				if (i >= target && i < lastDragged) {
					newPos++;
				}
			}

			// The animation starts from where the view is currently shown, not from its laid-out
			// place, so repeated target changes chain smoothly.
			int oldPos = i;
			if (newPositions.get(i) != -1) {
				oldPos = newPositions.get(i);
			}

			if (oldPos != newPos) {
				Rect oldRect = getRectByPosition(oldPos);
				Rect newRect = getRectByPosition(newPos);
				// TranslateAnimation offsets are relative to the view's own layout position.
				oldRect.offset(-view.getLeft(), -view.getTop());
				newRect.offset(-view.getLeft(), -view.getTop());
				TranslateAnimation translate = new TranslateAnimation(oldRect.left, newRect.left, oldRect.top,
						newRect.top);
				translate.setDuration(TRANSLATION_ANIMATION_DRUATION);
				translate.setFillEnabled(true);
				// Fill-after keeps the view drawn at its new cell until rearrange clears the
				// animation.
				translate.setFillAfter(true);
				view.clearAnimation();
				view.startAnimation(translate);
				newPositions.set(i, newPos);
			}
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Moves the dragged child to the last draw slot so it paints over the others; with four
		// children and lastDragged 1 the order becomes 0, 2, 3, 1.
		if (lastDragged != -1) {
			if (i == childCount - 1) {
				i = lastDragged;
			} else if (i >= lastDragged) {
				i++;
			}
		}
		return i;
	}

	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// 在这个回调函数中开始拖动
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if (v == child) {
					lastDragged = i;
					break;
				}
			}
			// The view itself is passed as local state so ACTION_DRAG_ENDED can make it visible
			// again.
			ClipData data = ClipData.newPlainText("", "");
			DragShadowBuilder shadowBuilder = new DragShadowBuilder(v);
			v.startDrag(data, shadowBuilder, v, 0);
			// Hidden so only the drag shadow is seen while dragging.
			UiUtilities.setVisibilitySafe(v, View.INVISIBLE);
			return true;
		}
	};

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Navigation n = (Navigation) v.getTag();
			if (n != null && callback != null) {
				callback.onViewNavigation(n);
			}
		}
	};

	@Override
	public boolean onDrag(View v, DragEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		Log.i(TAG, "onDrag action:" + action + ",event:" + event.getX() + "," + lastTarget + "," + lastDragged);
		switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				break;
			case DragEvent.ACTION_DROP:
				break;
			case DragEvent.ACTION_DRAG_LOCATION:
				int target = getTargetByXY((int) x, (int) y);
				// The animation runs only when the pointer enters a different valid cell.
				if (target != -1 && lastTarget != target) {
					animateGap(target);
					lastTarget = target;
				}
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				// Runs before visibility is restored and before onDragFinish, so the callback sees
				// the children in their new order.
				rearrange();
				View event_local = (View) event.getLocalState();
				UiUtilities.setVisibilitySafe(event_local, View.VISIBLE);
				if (callback != null) {
					callback.onDragFinish();
				}
				break;
			default:
				break;
		}

		// Returning true for every event keeps this view receiving the rest of the drag.
		return true;
	}

	private void rearrange() {
		if (lastDragged < 0) {
			return;
		}

		int childCount = getChildCount();
		{
			for (int i = 0; i < childCount; i++) {
				View view = getChildAt(i);
				// Clearing the fill-after translations first stops views from being drawn at stale
				// offsets once they are laid out again.
				view.clearAnimation();
				view.setActivated(false);
			}
		}

		if (lastTarget >= 0 && lastDragged != lastTarget && lastTarget <= getChildCount()) {
			View view = getChildAt(lastDragged);
			if (view != null) {
				// Removing the view and adding it back at the target index makes the child order
				// the new item order.
				removeView(view);
				addView(view, Math.min(lastTarget, getChildCount()));
			}
		}

		lastDragged = -1;
		lastTarget = -1;

		requestLayout();
		invalidate();
	}
}
