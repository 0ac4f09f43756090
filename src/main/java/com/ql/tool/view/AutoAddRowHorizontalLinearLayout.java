/*
 * A ViewGroup that places children left to right and starts a new row when the next child would
 * pass the right padding edge, with gap pixels between children and between rows. onMeasure
 * measures every child and sums the row heights. onLayout repeats the wrap decision using the
 * maxWidth that onMeasure stored, so a measure pass must come first.
 */
package com.ql.tool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ql.tool.DeviceTool;

public class AutoAddRowHorizontalLinearLayout extends ViewGroup
{
	private int gap;//间隔
	private int maxWidth;//当前组件的最大宽度
	
	public AutoAddRowHorizontalLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		try
		{
			String pkg = DeviceTool.getInstance().getPackageName(context);
			Class<?> styleableClz = Class.forName(pkg+".R$styleable");
			
			// The styleable array and the gap index come from the host app's R$styleable by
			// reflection, so those names must exist there; if any lookup fails, gap stays 0.
			int[] attrFields = (int[]) styleableClz.getField("autoAddRowHorizontalLinearLayoutAttr").get(null);
			TypedArray ta = context.obtainStyledAttributes(attrs, attrFields);
			int gapIndex = styleableClz.getField("autoAddRowHorizontalLinearLayoutAttr_gap").getInt(null);
			gap = ta.getInt(gapIndex, 0);//间隔
			ta.recycle();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public AutoAddRowHorizontalLinearLayout(Context context)
	{
		super(context);
	}
	
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view always takes the whole width it is offered; under an UNSPECIFIED spec this size
		// can be 0.
		maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		// Starting at -gap cancels the gap added before the first child: with gap 10 and a first
		// child 100 wide, width becomes -10 + 10 + 100 = 100.
		int width = -gap, height = getPaddingTop() + getPaddingBottom();
		
		int count = this.getChildCount();
		int childWidthSpec;
		int childHeightSpec;
		int rowHeight = 0;
		for(int i=0;i<count;i++)
		{
			View child = this.getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			if(lp.width >= 0)
			{
				childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			}
			else
			{
				// WRAP_CONTENT and MATCH_PARENT children are measured unconstrained, so a child wider than the row
				// is not shrunk.
				childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED); 
			}
			if(lp.height >= 0)
			{
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			}
			else
			{
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED); 
			}
			child.measure(childWidthSpec, childHeightSpec);
			width += gap + child.getMeasuredWidth();
			// The first child sets the first row's height, and each wrap adds the height of
			// the child that starts the new row. A taller child later in a row raises that row's height.
			if(i == 0)
			{
				height += child.getMeasuredHeight();
				rowHeight = child.getMeasuredHeight();
			}
			// Example: with an inner width of 200 and gap 10, children 120 and 90 wide give 120,
			// then 220 > 200, so the second child opens a row with width 90 and height grows by 10
			// plus its height.
			if(width > maxWidth - getPaddingLeft() - getPaddingRight())
			{
				width = child.getMeasuredWidth();
				height += gap + child.getMeasuredHeight();
				rowHeight = child.getMeasuredHeight();
			}
			else if(child.getMeasuredHeight() > rowHeight)
			{
				height += child.getMeasuredHeight() - rowHeight;
				rowHeight = child.getMeasuredHeight();
			}
			
			
		}
		
		setMeasuredDimension(maxWidth, height);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int count = this.getChildCount();
		
		int childL = getPaddingLeft();
		int childT = getPaddingTop();
		int childH = 0;
		
		for(int i=0;i<count;i++)
		{
			View view = this.getChildAt(i);
			
			// childL already includes the gap after the previous child, because it is added after
			// each placement.
			if(view.getMeasuredWidth() + childL + getPaddingRight() > maxWidth)
			{
				childL = getPaddingLeft();
				// The next row starts below the tallest child of the finished row, plus gap.
				childT += gap + childH;
				childH = 0;
			}
			childH = Math.max(childH, view.getMeasuredHeight());
			
			view.layout(childL, childT, childL + view.getMeasuredWidth(), childT + view.getMeasuredHeight());
			childL += view.getMeasuredWidth() + gap;
		}
	}
	
}
