/*
 * Runs a drag-to-reorder gesture on a MyListView. A down event, the first move before an item is
 * found, or onSet picks the reference item and records the finger's offset within its row. That
 * setup runs later on the shared handler, and it starts a runnable that calls handleMove every 10
 * ms until up or cancel. handleMove clamps the finger to the visible rows and finds which rows the
 * dragged row's top and bottom edges now cover. It asks the listener to swap neighbours one step
 * at a time until the item reaches its target index, then reports the offset through onMove. The
 * touch callbacks and the posted runnables share state only through the instance fields.
 */
package com.ql.tool.view.listview.touchhandler;

import android.view.MotionEvent;

import com.ql.tool.Printer;
import com.ql.tool.ViewTool;
import com.ql.tool.context.ToolContext;
import com.ql.tool.view.listview.MyAdapter;
import com.ql.tool.view.listview.MyListView;

public class DragSortTouchHandler extends TouchHandler {

	private MyListView listView;
	private DragSortTouchHandlerListener listener;
	private boolean isFirstTouch = true;
	/**
	 * -1 means no item is being dragged; onFirstTouch may supply a position, otherwise the row
	 * under the finger is used.
	 */
	private int referPosition = -1;
	/**
	 * Rows covered by the dragged row's top and bottom edges at the last handled step; both start
	 * at referPosition.
	 */
	private int topPosition = -1, bottomPosition = -1;
	/**
	 * Last accepted offset of the dragged row's top from the reference row's current top; a
	 * shrinking magnitude is read as the finger reversing.
	 */
	private float move;
	/**
	 * Finger y minus the touched row's top, so y - itemTouchToTopDis is where the dragged row's
	 * top should sit.
	 */
	private float itemTouchToTopDis;
	private int itemHeight;
	private float x, y;
	private Object referEntity;
	private int direction = DIRECTION_NONE;
	private static final int DIRECTION_NONE = -1, DIRECTION_UP = 0, DIRECTION_DOWN = 1;
	private static final int MIN_DIRECTION_CHANGE_DISTANCE = 5; //最小移动方向切换距离
	private static final int HANDLE_MOVE_INTERVAL = 10; //handle move的间隔
	/**
	 * Reposts itself, so polling continues from the first touch until handleUp removes it.
	 */
	private Runnable handleMoveRunnable = new Runnable() {//move刷新线程
		public void run() {
			handleMove();
			ToolContext.getInstance().getHandler().postDelayed(handleMoveRunnable, HANDLE_MOVE_INTERVAL);
		}
	};
	
	public DragSortTouchHandler(MyListView listView, DragSortTouchHandlerListener listener) {
		this.listView = listView;
		this.listener = listener;
	}
	
	/**
	 * Raw coordinates are stored on every event so the polling runnable always sees the latest
	 * finger position. MOVE repeats the setup only while no item has been found yet, and the
	 * method always returns RETURN_TRUE.
	 */
	public int onTouchEvent(MotionEvent event) {
		x = event.getRawX();
		y = event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				firstTouch(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (isFirstTouch) {
					firstTouch(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handleUp();
				break;
		}
		return RETURN_TRUE;
	}
	
	/**
	 * The listener is asked synchronously, while the rest is posted to the handler.
	 * handleMoveRunnable is posted even when no row is found, and handleMove does nothing while
	 * referEntity is null.
	 */
	private void firstTouch(final float x, final float y) {
		if (listener != null) {
			referPosition = listener.onFirstTouch(listView);
		}
		ToolContext.getInstance().getHandler().post(new Runnable() {
			public void run() {
				DragSortTouchHandler.this.x = x;
				DragSortTouchHandler.this.y = y;
				float[] xy = ViewTool.getInstance().getTouchXY(listView, x, y);

				if (referPosition == -1) {
					referPosition = listView.pointToPosition((int)xy[0], (int)xy[1]);
				}
				
				if (referPosition != -1) {
					topPosition = referPosition;
					bottomPosition = referPosition;
					move = 0;
					direction = DIRECTION_NONE;
					referEntity = listView.getAdapter().getItem(referPosition);
					// Child index is adapter position minus first visible position; for example,
					// position 7 with 5 first visible gives child 2.
					MyAdapter.ViewHolder touchHolder = (MyAdapter.ViewHolder)listView.getChildAt(referPosition - listView.getFirstVisiblePosition()).getTag();
					
					itemTouchToTopDis = xy[1] - touchHolder.getRoot().getTop();
					itemHeight = touchHolder.getRoot().getHeight();

					if (listener != null) {
						Printer.instance.println("down");
						Printer.instance.println("e:" + referEntity);
						Printer.instance.println("position:" + referPosition);
						listener.onDown(touchHolder, referEntity, referPosition, listView, x, y);
					}
					
					// Cleared only after setup succeeds, so later MOVE events keep retrying until
					// a row is hit.
					isFirstTouch = false;
				}
				ToolContext.getInstance().getHandler().post(handleMoveRunnable);
			}
		});
	}
	
	private void handleMove() {
		if (referEntity != null) {
			// Keeps the dragged row's top between the first and last visible child tops; y itself
			// is rewritten, so every later step uses the clamped value.
			if (y - itemTouchToTopDis < ViewTool.getInstance().getLeftTopOnScreen(listView.getChildAt(0))[1]) {
				Printer.instance.println("touch is too high");
				y = ViewTool.getInstance().getLeftTopOnScreen(listView.getChildAt(0))[1] + itemTouchToTopDis;
			}
			else if (y - itemTouchToTopDis > ViewTool.getInstance().getLeftTopOnScreen(listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()))[1]) {
				Printer.instance.println("touch is too low");
				y = ViewTool.getInstance().getLeftTopOnScreen(listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()))[1] + itemTouchToTopDis;
			}
			
			// Local value that shadows the field; the field still holds the previous accepted
			// offset for comparison.
			float move = y - itemTouchToTopDis - ViewTool.getInstance().getLeftTopOnScreen(listView.getChildAt(referPosition - listView.getFirstVisiblePosition()))[1];
			boolean isUpdateMove = true;
			
			float xy[] = ViewTool.getInstance().getTouchXY(listView, x, y);
			// Rows under the dragged row's top edge and under its bottom edge (top plus
			// itemHeight), in list coordinates.
			int topPosition = listView.pointToPosition((int)xy[0], (int)(xy[1] - itemTouchToTopDis));
			int bottomPosition = listView.pointToPosition((int)xy[0], (int)(xy[1] - itemTouchToTopDis + itemHeight));
			
			int nextPosition = -1;
			
			// Example: the top edge enters row 3 while the stored top is 4, so the target becomes
			// 3 and the direction becomes up.
			if (topPosition != -1 && topPosition < DragSortTouchHandler.this.topPosition) {
				Printer.instance.println("up move:");
				
				nextPosition = topPosition;
				this.topPosition = nextPosition;
				
				if (bottomPosition != -1) {
					this.bottomPosition = bottomPosition;
				}
				
				direction = DIRECTION_UP;
			}
			else if (bottomPosition != -1 && bottomPosition > DragSortTouchHandler.this.bottomPosition) {
				Printer.instance.println("down move:");
				
				nextPosition = bottomPosition;
				this.bottomPosition = nextPosition;
				
				if (topPosition != -1) {
					this.topPosition = topPosition;
				}
				
				direction = DIRECTION_DOWN;
			}
			else if (Math.abs(move) < Math.abs(DragSortTouchHandler.this.move)) {
				Printer.instance.println("move direction change");
				
				if (Math.abs(move - DragSortTouchHandler.this.move) >= MIN_DIRECTION_CHANGE_DISTANCE) {
					Printer.instance.println("direction change check");
					
					switch (direction) {
						case DIRECTION_UP:
							Printer.instance.println("from up to down");
							
							nextPosition = this.bottomPosition;
							this.bottomPosition = nextPosition;
							
							if (topPosition != -1) {
								this.topPosition = topPosition;
							}
							
							direction = DIRECTION_DOWN;
							break;
						case DIRECTION_DOWN:
							Printer.instance.println("from down to up");
							
							nextPosition = this.topPosition;
							this.topPosition = nextPosition;
							
							if (bottomPosition != -1) {
								this.bottomPosition = bottomPosition;
							}

							direction = DIRECTION_UP;
							break;	
					}
				}
				else {
					isUpdateMove = false;//拒绝更新移动距离
				}
			}
			
			boolean isMoveUp = (direction == DIRECTION_UP);
			
			if (nextPosition != -1) {
				Printer.instance.println("nextPosition:" + nextPosition);
				Printer.instance.println("now referentity position:" + listView.getUnderlyingEntities().indexOf(referEntity));
				
				if (listener != null) {
					// The index the item should have before the last swap of the loop below.
					// Example moving up to 3: this is 4. Starting from index 6, the loop swaps
					// with 5, then 4, then 3, and stops, provided each onExchange moves the entity
					// one step.
					int referShouldPosition = nextPosition + (isMoveUp ? 1 : -1);
					
					do {
						referPosition = listView.getUnderlyingEntities().indexOf(referEntity);
						nextPosition = referPosition + (isMoveUp ? -1 : 1);
						Object nextE = listView.getAdapter().getItem(nextPosition);
						MyAdapter.ViewHolder nextH = (MyAdapter.ViewHolder)listView.getChildAt(nextPosition - listView.getFirstVisiblePosition()).getTag();
						Printer.instance.println("exchange");
						Printer.instance.println("entity:" + referEntity);
						Printer.instance.println("next e:" + nextE);
						Printer.instance.println("next position:" + nextPosition);
						listener.onExchange(nextH, nextE, nextPosition, isMoveUp, listView);
					}
					while (referPosition != referShouldPosition);
				}
			}
			
			if (listener != null) {
				// Recomputed after the swaps against the reference row's current child; the field
				// is updated only if the reversal check accepted it.
				move = y - itemTouchToTopDis - ViewTool.getInstance().getLeftTopOnScreen(listView.getChildAt(referPosition - listView.getFirstVisiblePosition()))[1];
				
				if (isUpdateMove) {
					DragSortTouchHandler.this.move = move;
				}
				
				listener.onMove(move, referPosition, isMoveUp, listView, x, y);
			}
		}
	}
	
	/**
	 * Resets for the next gesture and stops polling; onUp fires only if a drag had actually
	 * started.
	 */
	private void handleUp() {
		isFirstTouch = true;
		ToolContext.getInstance().getHandler().removeCallbacks(handleMoveRunnable);
		if (referEntity != null) {
			if (listener != null) {
				listener.onUp(listView);
			}
		}
		referEntity = null;
		referPosition = -1;
	}
	
	/**
	 * The action is not masked here, and only a plain UP ends the drag; the method always returns
	 * RETURN_TRUE.
	 */
	public int onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				handleUp();
				break;
		}
		return RETURN_TRUE;
	}

	/**
	 * Starts the same setup as a down event at the given raw coordinates.
	 */
	public void onSet(float x, float y) {
		firstTouch(x, y);
	}

}
