/*
 * Sorts touches on list rows into horizontal flicks, vertical pass-through, taps, double taps,
 * slow double taps and long holds. Most of this happens in onInterceptTouchEvent. DOWN records the
 * row, start point and time, and starts a long-hold poll on the shared handler. The first MOVE
 * beyond 10 px fixes the gesture's direction, and an UP with no direction counts as a click,
 * compared with the previous click's entity and time. Once the gesture is claimed elsewhere,
 * onTouchEvent returns RETURN_TRUE.
 */
package com.ql.tool.view.listview.touchhandler;

import android.view.MotionEvent;

import com.ql.tool.Printer;
import com.ql.tool.context.ToolContext;
import com.ql.tool.view.listview.MyAdapter;
import com.ql.tool.view.listview.MyListView;

/**
 * 横向快滑和点击
 */
public class HorizontalMoveClickTouchHandler extends TouchHandler {

	//回调接口
	public interface OnHorizontalFlipListener {//横向快滑接口
		void onHorizontalFlip(boolean isLeft, MyAdapter.ViewHolder holder, Object entity, MyListView listView);//向左为true
	}
	
	public interface OnVerFlipListener {//纵向快滑
		void onVerFlip(boolean isUp, MyAdapter.ViewHolder holder, Object entity, MyListView listView);
		boolean isForceNotIntercept(MyListView listView, Object entity);//是否强制不拦截
	}
	
	public interface OnClickListener {//点击事件
		void onClick(MyAdapter.ViewHolder holder, Object entity, MyListView listView);
		void onSelectClick(MyAdapter.ViewHolder holder, Object entity, MyListView listView, boolean isClickBefore);
		void onDoubleClick(MyAdapter.ViewHolder holder, Object entity, MyListView listView);
		/**
		 * 间隔小于DOUBLE_CLICKS_INTERVAL且不小于SLOW_DOUBLE_CLICKS_INTERVAL时表示慢双击
		 */
		void onSlowDoubleClick(MyAdapter.ViewHolder holder, Object entity, MyListView listView);
		
		boolean isDoubleClickAllowSelectChange();
		
		boolean isSlowDoubleClickAllowSelectChange();
	}
	
	public interface OnLongHoldListener {//长按事件
		void onLongHold(MyAdapter.ViewHolder holder, Object entity, float x, float y, MyListView listView);
	}
	
	//参数
	private static final float MIN_HOR_DISTANCE = 20, MIN_HOR_TIME = 150, MIN_STAY_DISTANCE = 10; //快滑的最小距离和最小时间（<）和最小停留距离(>)
	public static final long DOUBLE_CLICKS_INTERVAL = 400; //监听双击的最大间隔
	private static final long SLOW_DOUBLE_CLICKS_INTERVAL = 200; //监听多次点击的最大间隔
	private static final int MIN_LONG_TOUCH_TIME = 700;//最短长按触发时间
	private static final int DIRECTION_NONE = -1, DIRECTION_HOR = 0, DIRECTION_VER = 1;//方向
	private static final int LONG_HOLD_DETECT_INTERVAL = 100;//detect是否长按的间隔
	
	//监听器
	private OnHorizontalFlipListener onHorizontalFlipListener;
	private OnVerFlipListener onVerFlipListener;
	private OnClickListener onClickListener;
	private OnLongHoldListener onLongHoldListener;
	
	private MyListView listView;
	private float x, y;
	private float oldX, oldY;//按下时的坐标
	private MyAdapter.ViewHolder touchHolder;
	private Object touchEntity;//touch的实体
	
	private long oldTime;//触摸开始的时间
	/**
	 * isIgnoreSelfTouch is set after a long hold, a horizontal gesture, or a forced non-intercept.
	 * isHorizontalMoveTrigger limits each gesture to one flip.
	 */
	private boolean isIgnoreSelfTouch, isHorizontalMoveTrigger;
	
	private int firstDirection = DIRECTION_NONE;//第一次移动的方向
	
	private boolean isLongHoldTrigger;//是否是长按
	private Runnable longHoldDetector;
	
	private Object firstClickEntity;//第一次点击的是谁
	private long firstClickUpTime;//第一次点击的UP时间
	private Object clickEntity;//单击的是谁
	private boolean isDoubleClick;//是否是双击或慢双击
	/**
	 * True when the latest single click hit an entity different from the one before; a double
	 * click then needs the listener's permission.
	 */
	private boolean isSelectChange = true;//选中状态是否改变
	public HorizontalMoveClickTouchHandler(MyListView listView, OnHorizontalFlipListener onHorizontalFlipListener, OnVerFlipListener onVerFlipListener, OnClickListener onClickListener, OnLongHoldListener onLongHoldListener) {
		this.listView = listView;
		this.onHorizontalFlipListener = onHorizontalFlipListener;
		this.onVerFlipListener = onVerFlipListener;
		this.onClickListener = onClickListener;
		this.onLongHoldListener = onLongHoldListener;

		longHoldDetector = new Runnable() {//长按检测线程
			public void run() {
				if (!isLongHoldTrigger) {//如果没有触发长按
					// Fires only if a row was hit and no direction was fixed, on the first 100 ms
					// poll at or after 700 ms from DOWN.
					if (touchEntity != null && firstDirection == DIRECTION_NONE) {
						if (System.currentTimeMillis() - oldTime >= MIN_LONG_TOUCH_TIME) {//如果可以触发长按
							isLongHoldTrigger = true;//trigger long hold
							
							if (HorizontalMoveClickTouchHandler.this.onLongHoldListener != null) {//如果有回调
								Printer.instance.println("trigger long hold");
								
								HorizontalMoveClickTouchHandler.this.onLongHoldListener.onLongHold(touchHolder, touchEntity, x, y, HorizontalMoveClickTouchHandler.this.listView); //触发长按
							}
							
							isIgnoreSelfTouch = true; //忽略自己
						}
						else {//还未到长按时间
							ToolContext.getInstance().getHandler().postDelayed(longHoldDetector, LONG_HOLD_DETECT_INTERVAL);//继续检测是否长按
						}
					}
				}
			}
		};
	}
	
	public int onInterceptTouchEvent(MotionEvent event) {
		x = event.getRawX();
		y = event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastTouchDownView = listView;//记录最后一次点击的View
				
				// The position comes from view-local coordinates, while distances use the raw ones
				// stored above.
				int position = listView.pointToPosition((int)event.getX(), (int)event.getY());
				if (position != -1) {
					touchEntity = listView.getAdapter().getItem(position);
					touchHolder = (MyAdapter.ViewHolder)listView.getChildAt(position - listView.getFirstVisiblePosition()).getTag();
				}
				else {
					touchEntity = null;
					touchHolder = null;
				}
				
				isIgnoreSelfTouch = false;
				oldX = event.getRawX();
				oldY = event.getRawY();					
				oldTime = System.currentTimeMillis();			
				isHorizontalMoveTrigger = false;			
				firstDirection = DIRECTION_NONE;
				isLongHoldTrigger = false;
				// The poll is cancelled on UP or CANCEL here, and on MOVE, UP or CANCEL in
				// onTouchEvent.
				ToolContext.getInstance().getHandler().post(longHoldDetector);//post长按检测线程
				break;
			case MotionEvent.ACTION_UP:
				if (touchEntity != null && firstDirection == DIRECTION_NONE && onClickListener != null) {//点击
					if (touchEntity != null) {
						isDoubleClick = false;
						
						// Same entity by reference: 150 ms after the last click-up gives
						// onDoubleClick, 300 ms gives onSlowDoubleClick, and 450 ms gives a plain
						// click. If the permission check refuses, it also falls through to a plain
						// click.
						if (firstClickEntity == touchEntity) {//检查时间间隔确定是否双击
							long clickInterval = System.currentTimeMillis() - firstClickUpTime;
							System.out.println("click interval:" + clickInterval);
							if (clickInterval < DOUBLE_CLICKS_INTERVAL) {
								if (clickInterval < SLOW_DOUBLE_CLICKS_INTERVAL) {
									if (!isSelectChange || onClickListener.isDoubleClickAllowSelectChange()) {//如果选中状态改变,就检查这个回调接口是否允许,返回true允许
										isDoubleClick = true;
										firstClickEntity = null;//双击了
										onClickListener.onDoubleClick(touchHolder, touchEntity, listView);
									}
								}
								else {
									if (!isSelectChange || onClickListener.isSlowDoubleClickAllowSelectChange()) {
										isDoubleClick = true;
										firstClickEntity = null;//双击了
										onClickListener.onSlowDoubleClick(touchHolder, touchEntity, listView);
									}
								}
							}
						}
						
						if (!isDoubleClick) {
							firstClickEntity = touchEntity;
							firstClickUpTime = System.currentTimeMillis();
							onClickListener.onClick(touchHolder, touchEntity, listView);
							// Click A then B gives true; A then A, or a first click, gives false.
							isSelectChange = !(clickEntity == null) && !(clickEntity == touchEntity);
							boolean hasClickEntity = !(clickEntity == null); //前面有一个
							// onSelectClick waits 200 ms and is skipped if a double click has set
							// isDoubleClick in the meantime.
							if (!isSelectChange) {
								final boolean isClickBefore = hasClickEntity;
								
								ToolContext.getInstance().getHandler().postDelayed(new Runnable() {
									public void run() {
										if (!isDoubleClick) {
											onClickListener.onSelectClick(touchHolder, touchEntity, listView, isClickBefore);
										}
									}
								}, SLOW_DOUBLE_CLICKS_INTERVAL);
							}
							clickEntity = touchEntity;
						}
					}
				}
				
				// Every UP stops the long-hold poll, whether or not a click fired.
				ToolContext.getInstance().getHandler().removeCallbacks(longHoldDetector);
				break;
			case MotionEvent.ACTION_CANCEL:
				ToolContext.getInstance().getHandler().removeCallbacks(longHoldDetector);
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchEntity != null) {
					// Example: x moves 35 px right and y 5 px. That passes the 10 px stay limit
					// and is horizontal, and 35 - 5 = 30 > 20, so a flip fires with isLeft false
					// if under 150 ms.
					if (Math.abs(x - oldX) > MIN_STAY_DISTANCE || Math.abs(y - oldY) > MIN_STAY_DISTANCE) {//如果移动超过最小停留距离
						if (firstDirection == DIRECTION_NONE) {//如果第一个方向是NONE,就根据误差判断赋值为水平向量还是竖直向量
							firstDirection = (Math.abs(x - oldX) > Math.abs(y - oldY)) ? DIRECTION_HOR : DIRECTION_VER;
						}
						
						if (firstDirection == DIRECTION_HOR) {//如果是横向快滑
							if (!isLongHoldTrigger && !isHorizontalMoveTrigger) {//如果没有触发长按和横向快滑
								if ((Math.abs(x - oldX) - Math.abs(y - oldY)) > MIN_HOR_DISTANCE) {//如果水平距离大于垂直距离最小水平距离
									if (System.currentTimeMillis() - oldTime < MIN_HOR_TIME) { //如果经过的时间小于最小时间
										isHorizontalMoveTrigger = true;//trigger flip
										if (onHorizontalFlipListener != null) {//如果有回调
											if (touchEntity != null) {
												onHorizontalFlipListener.onHorizontalFlip((x - oldX) < 0, touchHolder, touchEntity, listView);
											}
										}
									}
								}
							}
							
							isIgnoreSelfTouch = true;//忽略自己
							// Each MOVE of a horizontal gesture returns RETURN_FALSE, whether or
							// not a flip fired.
							return RETURN_FALSE;
						}
						
						// A vertical gesture returns RETURN_FALSE only when the listener forces
						// it; otherwise it falls through to RETURN_UNCERTAIN.
						if (onVerFlipListener != null && onVerFlipListener.isForceNotIntercept(listView, touchEntity)) {//纵向且强制不拦截
							isIgnoreSelfTouch = true;
							return RETURN_FALSE;
						}
					}
				}
				break;
		}
		
		return RETURN_UNCERTAIN;
	}

	/**
	 * Any MOVE, UP or CANCEL that arrives here stops long-hold detection.
	 */
	public int onTouchEvent(MotionEvent ev) {
		lastTouchDownView = listView;//记录最后一次点击的View
		
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				ToolContext.getInstance().getHandler().removeCallbacks(longHoldDetector);
				break;
		}

		// The action is unmasked here. The result is RETURN_TRUE only once the gesture was claimed
		// by a long hold, a horizontal move or a forced pass-through.
		return isIgnoreSelfTouch ? RETURN_TRUE : RETURN_UNCERTAIN;
	}

	/**
	 * Does nothing for this handler.
	 */
	public void onSet(float x, float y) {
		
	}
	
}
