/*
 * List adapter showing one row per map, with start and end texts taken from the keys "start" and
 * "end". The list is kept by reference, so the caller's changes show after a refresh. Rows reuse
 * convertView and a Holder to avoid repeated inflation and lookups.
 */
package com.garnonia.mo.client.fcs.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnonia.mo.client.R;

import java.util.List;
import java.util.Map;

public class HistoryListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<Map<String, String>> mdata;
	public HistoryListAdapter(Context context, List<Map<String, String>> daList){
		super();
		mInflater = LayoutInflater.from(context);
		mdata = daList;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return mdata == null ? 0 : mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata == null ? null : mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they are not stable across list changes.
		return mdata == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		Map<String, String> item = mdata.get(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.history_item_layout_lx, null);
			holder.startTv = (TextView) convertView.findViewById(R.id.start);
			holder.endTv = (TextView) convertView.findViewById(R.id.end);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its Holder, so only the texts are rebound below.
			holder = (Holder) convertView.getTag();
		}
		
		holder.startTv.setText(item.get("start").toString());
		holder.endTv.setText(item.get("end").toString());
		
		return convertView;
	}
	
	class Holder {
		TextView startTv;
		TextView endTv;
	}
	
}
