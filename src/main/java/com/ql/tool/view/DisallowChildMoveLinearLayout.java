/*
 * A LinearLayout that takes a touch gesture away from its children once the press has lasted more
 * than 300 ms or the pointer has moved more than 5 px along either axis. Until then,
 * onInterceptTouchEvent returns false and events reach the children.
 */
package com.ql.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ql.tool.Printer;

public class DisallowChildMoveLinearLayout extends LinearLayout
{

	private TouchParam tp = new TouchParam();
	
	public DisallowChildMoveLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		Printer.instance.println("disallow linear oninter,action:"+ev.getAction());
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_UP:
			{
				break;
			}
			case MotionEvent.ACTION_DOWN:
			{
				// Raw screen coordinates are stored so that later moves are compared in the same
				// frame, whatever the view's own position.
				tp.oldX = ev.getRawX();
				tp.oldY = ev.getRawY();
				tp.oldTime = System.currentTimeMillis();
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				float x = ev.getRawX();
				float y = ev.getRawY();
				
				// The time test uses the event's own down time rather than oldTime.
				if(ev.getEventTime()-ev.getDownTime() > TouchParam.MIN_TIME||Math.abs(x-tp.oldX) > TouchParam.MIN_DISTANCE||Math.abs(y-tp.oldY) > TouchParam.MIN_DISTANCE)
				{
					return true;
				}
				
				
				break;
			}
		}
		
		return false;
	}
			
	private class TouchParam
	{
		private static final float MIN_TIME = 300.0f;//长按的判断时间,300毫秒
		private static final float MIN_DISTANCE = 5.0f;
		
		private float oldX;
		private float oldY;
		
		private float oldTime;
	}
}
