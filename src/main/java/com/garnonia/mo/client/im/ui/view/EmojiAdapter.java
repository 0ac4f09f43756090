/*
 * Adapter that shows one image per ExpressFace, using the item's icon resource as the ImageView
 * background and reusing rows through an AppItem holder stored in the view tag.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnonia.mo.client.R;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {

	private List<ExpressFace> mList;
	private Context context;

	public EmojiAdapter(Context context, List<ExpressFace> list) {
		this.context = context;
		mList = list;

	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null || mList.isEmpty() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// A new row is inflated once and keeps its ImageView in an AppItem tag, so recycled
			// rows skip findViewById.
			convertView = LayoutInflater.from(context).inflate(getItemLayoutResId(), parent, false);
			AppItem appItem = new AppItem();
			appItem.mAppIcon = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(appItem);
		}

		AppItem appItem = (AppItem) convertView.getTag();
		ExpressFace item = mList.get(position);
		// A null entry clears the background so a recycled row does not keep showing the previous
		// emoji.
		if (item == null) {
			appItem.mAppIcon.setBackgroundDrawable(null);
		} else {
	        int iconResId = item.getIconResId();
	        appItem.mAppIcon.setBackgroundResource(iconResId);
		}

		return convertView;
	}

	/**
	 * Subclasses can override this to use another row layout, which must still contain R.id.image.
	 */
	protected int getItemLayoutResId() {
		return R.layout.expression_emoji_item;
	}

	static class AppItem {
		ImageView mAppIcon;
	}
}
