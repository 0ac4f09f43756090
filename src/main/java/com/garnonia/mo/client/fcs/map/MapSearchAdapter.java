/*
 * Lists the stored map search history for one account and filters it by prefix as the user types.
 * The filter queries MapSearchHistory off the UI thread. publishResults then replaces the shown
 * list, appends a clear-history row when anything matched, and hands a copy to the optional
 * callback. Each row's look is chosen by the item's dataType.
 */
package com.garnonia.mo.client.fcs.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garnonia.mo.client.R;

import java.util.ArrayList;
import java.util.List;

public class MapSearchAdapter extends BaseAdapter implements Filterable {
	
	public interface FilterCallback{
		public void onFilterFinish(CharSequence query, List<FCSMapUiData> dataList);
	}
	
	private List<FCSMapUiData> objects = new ArrayList<FCSMapUiData>();
	private List<FCSMapUiData> historyList = new ArrayList<FCSMapUiData>();
	
	private SearchFilter filter;
	private Context context;
	private long accountId;
	private FilterCallback filterCallback;
	private LayoutInflater inflater;
	private FCSMapUiData cleanData;
	public MapSearchAdapter(Context context, long accountId){
		this.context = context;
		this.accountId = accountId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    @Override
    public int getCount() {
        return objects == null ? 0 : objects.size();
    }

    @Override
    public FCSMapUiData getItem(int position) {
        return objects == null ? null : objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return objects == null ? 0 : position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
        // Rows are plain TextViews, reused when possible; a dataType other than 0, 1 or 2 sets
        // nothing and leaves a recycled row as it was.
        if (convertView == null) {
            view = (TextView) inflater.inflate(
            		R.layout.search_item_line, parent, false);
        } else {
            view = (TextView) convertView;
        }
		FCSMapUiData fcsMapUiData = getItem(position);
		// 0 is a history row, 1 is a search row read from searchData, and 2 is the clear-history
		// row, drawn centred in orange with no icon.
		if(fcsMapUiData.dataType == 0 ){
			view.setText(fcsMapUiData.history.getContent());
			Drawable d = view.getResources().getDrawable(R.drawable.ic_search_history);
			view.setTextColor(view.getResources().getColor(R.color.text_thin2));
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		}else if(fcsMapUiData.dataType == 1){
			view.setText(fcsMapUiData.searchData.getContent());
			Drawable d = view.getResources().getDrawable(R.drawable.ic_session_search);
			view.setTextColor(view.getResources().getColor(R.color.text_thin2));
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		}else if(fcsMapUiData.dataType == 2){
			view.setTextColor(view.getResources().getColor(R.color.text_orange));
			view.setGravity(Gravity.CENTER);
			view.setText(fcsMapUiData.history.getContent());
			view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} 
		return view;
	}

	@Override
	public Filter getFilter() {
		if(filter == null){
			filter = new SearchFilter();
		}
		return filter;
	}
	
	public void setFilterCallback(
			FilterCallback filterCallback) {
		this.filterCallback = filterCallback;
	}
	
	private class SearchFilter extends Filter{
		private CharSequence prefix;
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			this.prefix = prefix;
			FilterResults results = new FilterResults();
			List<FCSMapUiData> list;
            if (TextUtils.isEmpty(prefix)) {
        	    list = MapSearchHistory.queryAllForMap(context, accountId);
            } else {
    			list = MapSearchHistory.likeForMap(context, accountId, prefix);
            }
            results.values = list;
            results.count = list.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread. The result list itself becomes objects, so the clear row is
			// added to it directly: three matches show four rows, and no matches show an empty
			// list.
			objects = (List<FCSMapUiData>) results.values;
			if(results.count > 0){
				MapSearchHistory sh = new MapSearchHistory();
				sh.setAccountId(accountId);
				sh.setContent(context.getString(R.string.contact_clear_history));
				sh.setLastModification(System.currentTimeMillis());
				cleanData = new FCSMapUiData();
				cleanData.dataType = 2; // 2表示此条为清除历史
				cleanData.history = sh;
				objects.add(cleanData);
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
			// historyList is one list reused for every call, so the callback gets the published
			// rows, clear row included, but they are replaced by the next filtering; the prefix
			// passed is the one saved in performFiltering.
			historyList.clear();
			historyList.addAll(objects);
			if(filterCallback != null){
				filterCallback.onFilterFinish(prefix, historyList);
			}
		}
	}
	public void setDatas(FCSMapUiData fcsMap){
		// Appends one item and drops the clear-history row if present, so that row stops showing
		// once items are added this way.
		this.objects.add(fcsMap);
		if(cleanData != null && this.objects.contains(cleanData)){
			this.objects.remove(cleanData);
		}
		notifyDataSetChanged();
	}

}
