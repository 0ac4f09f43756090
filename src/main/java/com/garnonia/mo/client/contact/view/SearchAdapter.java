package com.garnonia.mo.client.contact.view;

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
import com.garnonia.mo.client.im.provider.entity.SearchHistory;

import java.util.List;

/**
 * Adapter for search-history rows, filled by its Filter: an empty prefix loads every entry for the
 * account, and any other prefix loads the matching ones. Published results get an extra "clear
 * history" entry at the end. getView gives rows with id -1 an orange, centered style with no icon,
 * and all other rows an icon with the thin text color. The adapter stays empty until the filter
 * has run once.
 */
public class SearchAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private LayoutInflater inflater;
    private List<SearchHistory> objects;
    private long accountId;
    private SearchFilter filter;

    public SearchAdapter(Context context, long accoundId) {
        this.context = context;
        this.accountId = accoundId;
        this.inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // objects is null until the first publishResults, so these accessors report an empty
        // adapter.
        return objects == null ? 0 : objects.size();
    }

    @Override
    public SearchHistory getItem(int position) {
        return objects == null ? null : objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return objects == null ? 0 : objects.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        if (convertView == null) {
            // The row layout's root must be a TextView, because recycled views are cast directly.
            view = (TextView) inflater.inflate(R.layout.search_item_line, parent, false);
        } else {
            view = (TextView) convertView;
        }
        SearchHistory history = getItem(position);
        view.setText(history.getContent());

        Drawable drawable = null;
        if (history.getId() != -1) {
            drawable = view.getResources().getDrawable(R.drawable.ic_search_history);
            view.setTextColor(view.getResources().getColor(R.color.text_thin2));
            view.setGravity(Gravity.CENTER_VERTICAL);
        }else{
            view.setTextColor(view.getResources().getColor(R.color.text_orange));
            view.setGravity(Gravity.CENTER);
        }
        // Passing null for non-history rows also clears an icon left on a recycled view.
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SearchFilter();
        }
        return filter;
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            List<SearchHistory> values;
            if (TextUtils.isEmpty(prefix)) {
                values = SearchHistory.queryAll(context, accountId);
            } else {
                values = SearchHistory.like(context, accountId, prefix);
            }
            results.values = values;
            results.count = values.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The query's list is taken over as is and then changed in place by adding the
            // trailing entry.
            objects = (List<SearchHistory>) results.values;
            // The trailing entry is added only when there is history, so an empty history shows
            // nothing at all and the data set is invalidated.
            if (results.count > 0) {
                // 末尾追加"清除历史"项
                SearchHistory last = new SearchHistory();
                last.setAccountId(accountId);
                last.setContent(context.getString(R.string.contact_clear_history));
                last.setLastModification(System.currentTimeMillis());
                objects.add(last);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
