/*
 * Base for list touch handlers. Both event methods return one of three int codes. Subclasses store
 * their list in lastTouchDownView, which callers can read or replace. onSet's use of its
 * coordinates is up to each subclass.
 */
package com.ql.tool.view.listview.touchhandler;

import android.view.MotionEvent;
import android.view.View;

public abstract class TouchHandler {
	
	//返回值常量
	public static int RETURN_TRUE = 0, RETURN_FALSE = 1, RETURN_UNCERTAIN = 2;
	
	protected View lastTouchDownView;
	
	public View getLastTouchDownView() {
		return lastTouchDownView;
	}

	public void setLastTouchDownView(View lastTouchDownView) {
		this.lastTouchDownView = lastTouchDownView;
	}

	public abstract int onInterceptTouchEvent(MotionEvent event);
	
	public abstract int onTouchEvent(MotionEvent event);
	
	public abstract void onSet(float x, float y);

}
