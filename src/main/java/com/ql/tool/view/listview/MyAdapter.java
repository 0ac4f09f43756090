/*
 * A list adapter whose rows are built from a ViewHolder subclass named by a class string and then
 * filled by a pluggable ItemConstructor. getView creates a holder by reflection only when no view
 * is recycled and stores it as the view's tag. On every bind it calls recover, then hands the
 * holder and the entity at that position to the constructor. EntitiesPopulator supplies the list
 * that populateEntities installs.
 */
package com.ql.tool.view.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ql.tool.StringTool;

import java.util.List;

public class MyAdapter extends BaseAdapter
{
	public abstract static class ViewHolder
	{
		protected View root;
		public View getRoot()
		{
			return root;
		}
		/**
		 * Being private, this is called only by getView; the view from onConstruct becomes root
		 * and later carries the holder as its tag.
		 */
		private void construct()
		{
			root = onConstruct();
		}
		protected abstract View onConstruct();
		
		
		public void recover()
		{
		}
		
		public void hide()
		{
		}
	}
	
	
	public static abstract class ItemConstructor
	{
		public abstract void construct(final ViewHolder holder, Object entity);
		
		public void onOrientationChange()
		{
		}
	}
	
	//辅助的外部类
	public static abstract class EntitiesPopulator
	{
		public abstract List<Object> get();
		public abstract List<Object> populate(boolean isUpdate);
		
		public  List<Object> populate()
		{
			return populate(false);
		}
		
		/**
		 * Returns -1 for a null entity, a null list, or an entity that is not in the list.
		 */
		public int indexOf(Object entity)
		{
			int index = -1;
			if(entity != null)
			{
				List<Object> entities = get();
				if(entities != null)
				{
					index = entities.indexOf(entity);
				}
			}
			return index;
		}
		
		public int size()
		{
			int size = 0;
			List<Object> entities = get();
			if(entities != null)
			{
				size = entities.size();
			}
			return size;
		}
	}
	
	private List<Object> entities;
	private String holderClz;
	private ItemConstructor itemConstructor;
	
	public MyAdapter()
	{
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			if(convertView == null)
			{
				// With no holder class set, a fresh row yields a null view.
				if(StringTool.isNull(holderClz))
				{
					return null;
				}
				
				// The named class needs a public no-argument constructor; if creation fails, the
				// exception is printed and the still-null convertView is returned.
				ViewHolder holder = (ViewHolder) Class.forName(holderClz).newInstance();
				holder.construct();
				convertView = holder.root;
				convertView.setTag(holder);
			}
			
			//应该放到下面的if之外
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// recover runs for new and recycled views alike, so the constructor always starts from
			// a reset holder.
			holder.recover();
			{
				if(itemConstructor != null)
				{
					itemConstructor.construct(holder, entities.get(position));
				}
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}
	
	@Override
	public int getCount()
	{
		return entities.size();
	}

	@Override
	public Object getItem(int position)
	{
		return entities.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	public List<Object> getEntities()
	{
		return entities;
	}

	public void setEntities(List<Object> entities)
	{
		this.entities = entities;
	}
	
	public void setHolderClz(String holderClz)
	{
		this.holderClz = holderClz;
	}
	
	public void setItemConstructor(ItemConstructor itemConstructor)
	{
		this.itemConstructor = itemConstructor;
	}
	
	public void populateEntities(EntitiesPopulator populator)
	{
		entities = populator.populate();
	}
	
	
	
}
