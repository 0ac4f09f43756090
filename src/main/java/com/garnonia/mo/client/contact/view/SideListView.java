/*
 * Lets one row of the list, a SideListItem, be dragged sideways by the finger. On touch down the
 * row under the finger is recorded. On a move, once horizontal travel passes the touch slop before
 * any vertical travel has, the list keeps its parent from intercepting, cancels its own scroll
 * handling and calls scrollTo on the row with the finger's offset. On up or cancel,
 * dispatchTouchEvent hands the row to scrollByDistanceX and clears the drag state.
 * setSlideEnabled(false) sends every touch straight to the plain ListView behaviour.
 */
package com.garnonia.mo.client.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SideListView extends ListView{
 	private static final String TAG = "ss";
 	private int touchSlop;
 	private int slidePosition;
 	private int downY;
 	private int downX;
 	private boolean slidedY;
 	private boolean moveEnabled = false;
 	/**
 	 * The last row that was touched; it is kept after the gesture so the next down and
 	 * scrollBack() can reach it.
 	 */
 	private SideListItem itemView;
 	private boolean slideEnabled = true;
 	
 	public SideListView(Context context, AttributeSet attrs) {
 		super(context, attrs);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
 	
 	@Override
 	public boolean dispatchTouchEvent(MotionEvent ev) {
 		int action = ev.getAction();
 		Log.i(TAG, "dispatchTouchEvent "+action+","+moveEnabled);
 		switch(action & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// This runs before onTouchEvent, so a drag ends here even when a child or the
				// ListView consumed the up event.
				if (moveEnabled) {
					itemView.scrollByDistanceX();
					moveEnabled = false;
				}
				slidePosition = -1;
				slidedY = false;
				break;
 		}
 		return super.dispatchTouchEvent(ev);
 	}
 	
 	/** Sends a cancel event to end the current touch handling */
 	private void cancelEvent(MotionEvent ev){
 		// The copy carries the pointer index in the high bits of the action and ACTION_CANCEL in
 		// the low bits. It goes through this class's onTouchEvent, where a cancel matches no case
 		// and falls through to ListView's handling, which stops its scroll and press tracking.
 		MotionEvent et = MotionEvent.obtain(ev);
 		et.setAction((ev.getActionIndex() << MotionEvent.ACTION_POINTER_ID_SHIFT) 
 				| MotionEvent.ACTION_CANCEL);
 		onTouchEvent(et);
 		et.recycle();
 	}
 	
 	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
 		Log.i(TAG, "onInterceptTouchEvent "+action+","+moveEnabled);
 		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slideEnabled) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
 		int x = (int)ev.getX();
 		int y = (int) ev.getY();
 		Log.i(TAG, "onTouchEvent "+action+","+moveEnabled);
 		switch(action & MotionEvent.ACTION_MASK){
 		case MotionEvent.ACTION_DOWN:
			// A row left open is scrolled back first. If the new touch lands on that same row,
			// returning false on a down stops the rest of the gesture from reaching this list.
			if (itemView != null && itemView.isSlided()) {
				itemView.scrollBack();
				int idx = pointToPosition(x, y);
				View v = getChildAt(idx - getFirstVisiblePosition());
				if (v == itemView) {//点在自己上面
					return false;
				}
			}
 			downX = (int) ev.getX();
 			downY = (int) ev.getY();
 			slidedY = false;
 			slidePosition = this.pointToPosition(downX, downY);
 			if(slidePosition == INVALID_POSITION){
 				break;
 			}		
 			View v = getChildAt(slidePosition - getFirstVisiblePosition());
 			if(v==null || !(v instanceof SideListItem)){
 				slidePosition = INVALID_POSITION;
 				break;
 			}
 			itemView = (SideListItem) v;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once set, slidedY stays true until up or cancel, so the gesture can no longer become
			// a horizontal slide. With touchSlop 8 and down at (100,50), a move to (115,53) starts
			// a slide, since dx 15 > 8 and dy 3 < 8.
			if (Math.abs(y - downY) >= touchSlop) {
				slidedY = true;
			}
			if (!moveEnabled && slidePosition != INVALID_POSITION && !slidedY) {
				int absX = Math.abs(x - downX);
				if(absX > touchSlop){
					moveEnabled = true;
					requestDisallowInterceptTouchEvent(true);
					cancelEvent(ev);
				}
			}
			if (moveEnabled) {
				// A finger 40 px left of downX gives scrollX 40. Returning true keeps ListView
				// from also scrolling the list.
				itemView.scrollTo(downX - x, 0);
				return true;
			}
			break;
 		}
 		return super.onTouchEvent(ev);
	}

	public void setSlideEnabled(boolean slideEnabled) {
		this.slideEnabled = slideEnabled;
	}
	
	/**
	 * 滑动回原位置
	 * */
	public void scrollBack(){
		if (itemView != null) {
			itemView.scrollBack();
		}
	}
}
