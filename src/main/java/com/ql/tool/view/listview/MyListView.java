/*
 * A ListView configured through the ToolContext resource map: its constructor instantiates the
 * listener, handler, populator, item-constructor and ViewHolder classes found there, then builds
 * and attaches a MyAdapter. Touch events first go to whichever TouchHandler setTouchHandler
 * selected; its result codes decide whether to return true, return false or fall back to ListView
 * behaviour. update refills the adapter from the populator and can scroll to an entity, while
 * trickUpdate and getChild reach the on-screen holder of an entity.
 */
package com.ql.tool.view.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ql.tool.Printer;
import com.ql.tool.context.ToolContext;
import com.ql.tool.view.listview.touchhandler.DragSortTouchHandler;
import com.ql.tool.view.listview.touchhandler.DragSortTouchHandlerListener;
import com.ql.tool.view.listview.touchhandler.HorizontalMoveClickTouchHandler;
import com.ql.tool.view.listview.touchhandler.TouchHandler;

import java.util.List;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class MyListView extends ListView
{

	private MyAdapter adapter;

	// 辅助性质数据
	private MyAdapter.ItemConstructor itemConstructor;

	/**
	 * Supplies the adapter's list through populate, and is read through get by update, trickUpdate
	 * and getChild to find an entity's position.
	 */
	private MyAdapter.EntitiesPopulator entitiesPopulator; // 被adapter使用

	// 可选的触控处理器
	private TouchHandler allowItemHorizontalMoveTouchHandler;

	private TouchHandler dragSortTouchHandler;

	// 当前的touch handler
	private TouchHandler touchHandler;

	public static final int TOUCH_ALLOW_ITEM_HORIZONTAL_MOVE = 0;

	public static final int TOUCH_DRAG_SORT = 1;

	// 以下接口一定要实现
	public static final String RES_onHorizontalFlipListenerClz = "mylistview.onHorizontalFlipListenerClz";

	public static final String RES_onVerFlipListenerClz = "mylistview.onVerFlipListenerClz";

	public static final String RES_onLongHoldListenerClz = "mylistview.onLongHoldListenerClz";
	public static final String RES_onClickListenerClz = "mylistview.onClickListenerClz";

	public static final String RES_itemConstructorClz = "mylistview.itemConstructorClz";
	public static final String RES_entitiesPopulatorClz = "mylistview.entitiesPopulatorClz";

	public static final String RES_viewHolderClz = "mylistview.viewHolderClz";

	public static final String RES_dragSortTouchHandlerListenerClz = "mylistview.dragSortTouchHandlerListenerClz";
	

	

	@SuppressWarnings("unchecked")
	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		try
		{
			//使用反射设置接口
			Map<String, Object> resources = ToolContext.getInstance().getResources();
			// A missing key makes get return null and this call throw, which skips everything
			// after it, setAdapter included.
			HorizontalMoveClickTouchHandler.OnHorizontalFlipListener onHorizontalFlipListener = ((Class<HorizontalMoveClickTouchHandler.OnHorizontalFlipListener>) resources.get(RES_onHorizontalFlipListenerClz)).newInstance();
			HorizontalMoveClickTouchHandler.OnVerFlipListener onVerFlipListener = ((Class<HorizontalMoveClickTouchHandler.OnVerFlipListener>) resources.get(RES_onVerFlipListenerClz)).newInstance();
			HorizontalMoveClickTouchHandler.OnClickListener onClickListener = ((Class<HorizontalMoveClickTouchHandler.OnClickListener>) resources.get(RES_onClickListenerClz)).newInstance();
			HorizontalMoveClickTouchHandler.OnLongHoldListener onLongHoldListener = ((Class<HorizontalMoveClickTouchHandler.OnLongHoldListener>) resources.get(RES_onLongHoldListenerClz)).newInstance();
			allowItemHorizontalMoveTouchHandler = new HorizontalMoveClickTouchHandler(this, onHorizontalFlipListener, onVerFlipListener, onClickListener, onLongHoldListener);

			DragSortTouchHandlerListener dragSortTouchHandlerListener = ((Class<DragSortTouchHandlerListener>) resources.get(RES_dragSortTouchHandlerListenerClz)).newInstance();
			dragSortTouchHandler = new DragSortTouchHandler(this, dragSortTouchHandlerListener);

			entitiesPopulator = ((Class<MyAdapter.EntitiesPopulator>) resources.get(RES_entitiesPopulatorClz)).newInstance();

			adapter = new MyAdapter();
			itemConstructor = ((Class<MyAdapter.ItemConstructor>) resources.get(RES_itemConstructorClz)).newInstance();
			// The wrapper gives each row root a touch listener returning true, so the row consumes
			// the touches it receives and the list sees them only through onInterceptTouchEvent.
			adapter.setItemConstructor(new MyAdapter.ItemConstructor()
			{
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public void construct(final MyAdapter.ViewHolder holder, Object entity)
				{
					try
					{
						holder.getRoot().setOnTouchListener(new OnTouchListener()
						{
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								return true;// 消耗事件
							}
						});

						itemConstructor.construct(holder, entity);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			
			// Only the class name is passed, because MyAdapter creates a new holder by reflection
			// for each row that is not recycled.
			adapter.setHolderClz(((Class<MyAdapter.ViewHolder>) resources.get(RES_viewHolderClz)).getName());//这里比较特殊，没有直接传递holder对象，而是传递全局
			// Fills the list before the adapter is attached; null skips the delayed scroll.
			update(null);

			
			this.setAdapter(adapter);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public MyAdapter.ItemConstructor getItemConstructor()
	{
		return itemConstructor;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		requestFocus();

		// touchHandler starts as null, so setTouchHandler must run before the first touch; codes
		// other than RETURN_TRUE and RETURN_FALSE fall back to ListView.
		int re = touchHandler.onInterceptTouchEvent(event);
		if (re == TouchHandler.RETURN_TRUE)
		{
			return true;
		}
		else if (re == TouchHandler.RETURN_FALSE)
		{
			return false;
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		requestFocus();
		requestFocus();
		
		int re = touchHandler.onTouchEvent(event);
		if (re == TouchHandler.RETURN_TRUE)
		{
			return true;
		}
		else if (re == TouchHandler.RETURN_FALSE)
		{
			return false;
		}

		return super.onTouchEvent(event);
	}

	public void update(final Object currentEntity)
	{
		populateEntities();
		adapter.notifyDataSetChanged();
		if (currentEntity != null)
		{
			// The scroll is posted on the ToolContext handler 200 ms later, so ToolContext.init
			// must have run; an entity not in the list gives position -1.
			ToolContext.getInstance().getHandler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					smoothScrollToPosition(entitiesPopulator.get().indexOf(currentEntity));
				}
			}, 200);
		}
	}
	
	public MyAdapter.ViewHolder trickUpdate(Object entity)
	{
		MyAdapter.ViewHolder holder = null;
		if(entity != null)
		{
			Printer.instance.println("trickUpdate for entity:"+entity);
			int index = entitiesPopulator.get().indexOf(entity);
			// Passing the row's current child as convertView rebinds it in place; subtracting the
			// first visible position turns a list position into a child index, so an entity at 12
			// with position 10 first visible is child 2. For an off-screen row getChildAt returns
			// null, and getView builds a new view.
			View view = adapter.getView(index, this.getChildAt(index-this.getFirstVisiblePosition()), this);
			holder = (MyAdapter.ViewHolder) view.getTag();
		}
		
		return holder;
	}
	
	public MyAdapter.ViewHolder getChild(Object entity)
	{
		int index = entitiesPopulator.get().indexOf(entity);
		return (MyAdapter.ViewHolder) this.getChildAt(index-this.getFirstVisiblePosition()).getTag();
	}

	public void populateEntities()
	{
		adapter.populateEntities(entitiesPopulator);
	}


	public void setTouchHandler(int type)
	{
		setTouchHandler(type, -1, -1);
	}
	
	/**
	 * A type other than the two constants leaves the current handler unchanged; a downX and downY
	 * of -1 mean no position, so onSet is skipped, which is what the one-argument form passes.
	 */
	public void setTouchHandler(int type, float downX, float downY)
	{
		switch (type)
		{
			case TOUCH_ALLOW_ITEM_HORIZONTAL_MOVE:
			{
				touchHandler = allowItemHorizontalMoveTouchHandler;
				break;
			}
			case TOUCH_DRAG_SORT:
			{
				touchHandler = dragSortTouchHandler;
				break;
			}
		}
		
		if(touchHandler != null&&downX != -1&&downY != -1)
		{
			touchHandler.onSet(downX, downY);
		}
	}

	public TouchHandler getTouchHandler()
	{
		return touchHandler;
	}

	public List<Object> getUnderlyingEntities()
	{
		return entitiesPopulator.get();
	}
	
	/**
	 * Publishes this list's populator to ToolContext so other code can reach the same entity list.
	 */
	public void registEntitiesPopulator()
	{
		ToolContext.getInstance().setEntitiesPopulator(entitiesPopulator);
	}
	
	
}
