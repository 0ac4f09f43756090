/*
 * Shows the chat function menu as a grid whose entries and click handling both come from one
 * Callback. build asks the callback for its menu items, hands them to a FunctionMenuAdapter and
 * sets that as the grid's adapter. Each cell's button carries its menu item as a tag, and one
 * shared listener reads it back and reports the item's id to the callback.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garnonia.mo.client.R;

import java.util.List;

public class ChatFunctionLayout extends GridView {

	public ChatFunctionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void build(Callback callback) {
		// With a null callback nothing is built, since the callback supplies both the items and
		// the click target.
		if (callback != null) {
			FunctionMenuAdapter moreAdapter = new FunctionMenuAdapter(
					getContext());
			moreAdapter.setCallback(callback);
			moreAdapter.setData(callback.createFuntionMenus());
			setAdapter(moreAdapter);
		}
	}

	public interface Callback {
		List<ChatFunctionMenuItem> createFuntionMenus();

		void onFunctionMenuItemClick(int action);
		
	}

	public static class FunctionMenuAdapter extends BaseAdapter {

		private Context context;
		private List<ChatFunctionMenuItem> lists;

		public FunctionMenuAdapter(Context context) {
			this.context = context;
		}
		
		Callback callback;

		public void setCallback( Callback callback) {
			this.callback = callback;
		}
		
		public void setData(List<ChatFunctionMenuItem> lists) {
			this.lists = lists;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list is treated as empty, so the grid shows no cells before setData.
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists == null ? null : lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse the holder stored in their tag; new cells inflate the item
			// layout and store a holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.chat_bottom_function_menu_item, parent, false);
				holder.menuImageView = (ImageButton) convertView
						.findViewById(R.id.menu_image);
				holder.menuTextView = (TextView) convertView
						.findViewById(R.id.menu_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ChatFunctionMenuItem item = lists.get(position);
			// The item is stored on the button so the shared listener knows which entry was
			// tapped, even in a recycled cell.
			holder.menuImageView.setTag(item);
			holder.menuImageView.setOnClickListener(onClickListener);
			holder.menuImageView.setImageResource(item.getIconResId());
			holder.menuTextView.setText(item.getNameResId());

			return convertView;
		}

		
		private OnClickListener onClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatFunctionMenuItem item = (ChatFunctionMenuItem)v.getTag();
				if(item!=null){
					// The id is the action code the item was created with; build always sets a
					// non-null callback before the adapter is in use.
					callback.onFunctionMenuItemClick(item.getId());
				}
			}
		};
		private static class ViewHolder {
			ImageButton menuImageView;
			TextView menuTextView;
		}

	}

}
