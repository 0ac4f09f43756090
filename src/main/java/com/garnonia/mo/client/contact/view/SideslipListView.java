/*
 * A ListView that tracks its SideslipView rows. It can be told to stop intercepting touches while
 * a row is being swiped, so the row keeps the gesture. It can also snap every other registered row
 * back to its first screen.
 */
package com.garnonia.mo.client.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.HashSet;

public class SideslipListView extends ListView {
	private boolean touchEnabled = true;
	/**
	 * Being a HashSet, a row added twice is held once, and rows are never removed from it.
	 */
	private HashSet<SideslipView> views = new HashSet<SideslipView>();
	public SideslipListView(Context context) {
		super(context);
	}

	public SideslipListView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 如果是滑动状态状下，禁止回传事件给父view处理.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!touchEnabled) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 滑动子view时，禁止列表view接收事件
	 * @param enabled
	 */
	public void canTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}
	/**
	 * 将其他的滑动View恢复到初始位置
	 * */
	public void resetOtherScreen(SideslipView view){
		
		// The row passed in is skipped by identity. Rows already on screen 0 are skipped inside
		// switchToScreen.
		for(SideslipView item:views){
			if(item!=view){
				item.switchToScreen(0,true,250);
			}
		}
		
	}
	/**
	 * 添加SideslipView对象
	 * */
	public void addSideslipView(SideslipView sideslipView){
		views.add(sideslipView);
	}
}
