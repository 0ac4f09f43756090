/*
 * Two-column grid of NavigationItemView tiles. onMeasure derives the tile size from the width.
 * onLayout places tiles by index using getCoorFromIndex, with padding around and between them.
 * setData binds a list of Navigation entries to tiles, reusing existing children. Tiles whose
 * entry is clickable report clicks through onClick to the registered listener.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.navigation.Navigation;
import com.garnonia.mo.client.navigation.NavigationFactory;

import java.util.List;

public class NavigationGridLayout extends ViewGroup implements View.OnClickListener {
	private int padding;
	private int childWidth;
	private int childHeight;
	private OnItemClickListener mOnItemClickListener;

	public NavigationGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		final Resources res = context.getResources();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.NavigationGridLayout);
		// Attribute index 0 is the padding and index 1 the tile height. The height is replaced in
		// onMeasure anyway.
		padding = a.getDimensionPixelSize(0, 0);
		childHeight = a.getDimensionPixelSize(
				1, res.getDimensionPixelSize(R.dimen.navigation_grid_item_height));
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		final int columnCount = getColumnCount();
		// Tile width fills the width minus columnCount+1 gaps. For example, width 720 with padding
		// 20 gives (720 - 60) / 2 = 330 and a height of 330*2/3 = 220.
		this.childWidth = (w - padding * (columnCount + 1)) / columnCount;
		this.childHeight = this.childWidth * 2 / 3;
		int cw = MeasureSpec.makeMeasureSpec(childWidth,
				MeasureSpec.EXACTLY);
		int ch = MeasureSpec.makeMeasureSpec(childHeight,
				MeasureSpec.EXACTLY);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			childView.measure(cw, ch);
		}
		// Ceiling division: 3 tiles in 2 columns gives 2 rows. With the numbers above, the content
		// height is 20 + 240*2 = 500. The grid never measures shorter than its content.
		int rowCount = (childCount + columnCount - 1) / columnCount;
		int contentHeight = padding + (childHeight + padding) * rowCount;
		h = Math.max(contentHeight, h);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			Point coor = getCoorFromIndex(i);
			childView.layout(coor.x, coor.y, coor.x
					+ childView.getMeasuredWidth(), coor.y
					+ childView.getMeasuredHeight());
		}
	}

	private Point getCoorFromIndex(int i) {
		Point coor = new Point();
		final int colCount = getColumnCount();
		int col = i % colCount;
		int row = i / colCount;
		// Index 3 falls in column 1, row 1: x = 20 + 350, y = 20 + 240 with the example sizes.
		coor.x = padding + (padding + childWidth) * col;
		coor.y = padding + (padding + childHeight) * row;
		return coor;
	}

	private int getColumnCount() {
		return 2;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	/**
	 * Existing children are reused by index and surplus ones are removed. Each view gets the click
	 * listener of the entry it now shows.
	 */
	public void setData(List<Navigation> datas) {
		// Null or empty input clears every tile.
		if (datas == null || datas.isEmpty()) {
			removeAllViews();
			return;
		}
		int childCount = getChildCount();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int length = datas.size();
		for (int i = 0; i < length; i++) {
			Navigation n = datas.get(i);
			// The cast assumes every child is a NavigationItemView. getChildAt returns null past
			// the end, which triggers a new tile.
			NavigationItemView childView = (NavigationItemView) getChildAt(i);
			if (childView == null) {
				childView = NavigationFactory.createView(inflater, this);
				childView.setData(n);
				addView(childView);
			} else {
				childView.setData(n);
			}
			// A non-clickable entry has its listener cleared, so a reused tile does not keep the
			// previous entry's click.
			childView.setOnClickListener(n.clicked ? this : null);
		}
		// Surplus children shift down as each is removed, so index length is removed each time.
		// For example, 5 children and 3 entries removes index 3 twice.
		for (int i = length; i < childCount; i++) {
			removeViewAt(length);
		}
	}

	@Override
	public void onClick(View v) {
		// The listener receives the entry the tile currently shows, read from its data field.
		if (!(v instanceof NavigationItemView)) {
			return;
		}
		NavigationItemView itemView = (NavigationItemView) v;
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(v, itemView.data);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, Navigation data);
	}
}
