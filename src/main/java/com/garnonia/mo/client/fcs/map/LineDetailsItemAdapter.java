/*
 * Adapter that shows route steps as rows of an icon and a text, each step being a map whose
 * "content" entry is the text and whose "type" entry picks the icon. setData replaces the list and
 * refreshes the view, and until it is called getCount reports 0, so getView, which reads mdata
 * without a null check, is not called.
 */
package com.garnonia.mo.client.fcs.map;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.R;

import java.util.List;
import java.util.Map;

public class LineDetailsItemAdapter extends BaseAdapter {

	private List<Map<String, String>> mdata;
	private LayoutInflater mInflater;
	
	public LineDetailsItemAdapter(Context context){
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mdata == null ? 0:mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata == null ? null:mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// -1 only when there is no data; otherwise the position is the id.
		return mdata == null ? -1 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		Map<String, String> item = mdata.get(position);
		// A new row is inflated only when the list offers none to reuse, and its two views are
		// cached in a Holder tag so later binds skip the lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bus_line_item, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.value = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.value.setText(item.get("content"));

		String type = item.get("type");
		// Seven types are matched: walk, transit, left, right, straight, start and end; an empty
		// or other type sets no icon here.
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("walk")) {
				holder.icon.setBackgroundResource(R.drawable.dz_walkmileage);
			} else if (type.equals("transit")) {
				holder.icon.setBackgroundResource(R.drawable.dz_busmile);
			} else if (type.equals("left")) {
				holder.icon.setBackgroundResource(R.drawable.dz_zuozhuan);
			} else if (type.equals("right")) {
				holder.icon.setBackgroundResource(R.drawable.dz_youzhuan);
			} else if (type.equals("straight")) {
				holder.icon.setBackgroundResource(R.drawable.dz_zhizou);
			} else if (type.equals("start")) {
				holder.icon.setBackgroundResource(R.drawable.dz_item_start);
			} else if (type.equals("end")) {
				holder.icon.setBackgroundResource(R.drawable.dz_zhongdian_end);
			} 
		} 
		
		return convertView;
	}
	
	public void setData(List<Map<String, String>> detailData) {
		mdata = detailData;
		notifyDataSetChanged();
	}
	
	class Holder {
		ImageView icon;
		TextView value;
	}
}
