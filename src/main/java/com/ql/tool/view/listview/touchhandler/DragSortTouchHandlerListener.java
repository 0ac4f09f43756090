/*
 * Callbacks for DragSortTouchHandler: onFirstTouch may return the position to drag, or -1 to use
 * the row under the finger. onDown follows, then repeated onExchange and onMove, and finally onUp.
 */
package com.ql.tool.view.listview.touchhandler;

import com.ql.tool.view.listview.MyAdapter;
import com.ql.tool.view.listview.MyListView;

public interface DragSortTouchHandlerListener {

	public int onFirstTouch(MyListView listView);
	
	public void onDown(MyAdapter.ViewHolder holder, Object entity, int position, MyListView listView, float eventRawX, float eventRawY);
	
	public void onMove(float move, int position, boolean isUp, MyListView listView, float eventRawX, float eventRawY);
	
	public void onExchange(MyAdapter.ViewHolder nextH, Object nextE, int nextPosition, boolean isUp, MyListView listView);
	
	public void onUp(MyListView listView);

}
