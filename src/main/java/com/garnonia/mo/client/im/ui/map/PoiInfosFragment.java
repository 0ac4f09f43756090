/*
 * Lists candidate places as a single-choice list and reports which one is picked.
 * startReverseGeoCode hides the content through BaseProgressFragment and empties the list, setData
 * fills it, and stopReverseGeoCode shows the content again. Clicks go through onItemClick to the
 * adapter's toggle, and getSelectLocation returns the checked row. The adapter keeps the caller's
 * list itself, so checked flags are written into the caller's PoiData objects.
 */
package com.garnonia.mo.client.im.ui.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.view.MoCheckBox;

import java.util.List;

public class PoiInfosFragment extends BaseProgressFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private MyAdapter adapter;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_poi, container, false);
        listView = (ListView) root.findViewById(R.id.list);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return root;
    }

    public void startReverseGeoCode() {
        setContentShown(false, true);
        // Passing null makes getCount return 0, so the old rows vanish while the new lookup runs.
        adapter.setData(null);
    }

    public void stopReverseGeoCode() {
        setContentShown(true, true);
    }

    public void setData(List<PoiData> datas) {
        adapter.setData(datas);
    }

    /**
     * Returns null when no list is set or nothing is checked.
     */
    public PoiData getSelectLocation() {
        return adapter.getSelectLocation();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null only when no list is set, and such an item is ignored.
        PoiData data = (PoiData) ((Adapter) parent.getAdapter()).getItem(position);
        if (data != null) {
            adapter.toggle(data);
        }
    }

    private class MyAdapter extends BaseAdapter {
        /**
         * Not copied: the list passed in is the one read and mutated here.
         */
        private List<PoiData> datas;

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas == null ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setData(List<PoiData> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        public PoiData getSelectLocation() {
            if (datas != null) {
                // The first checked row wins if more than one came in already checked.
                for (PoiData senior : datas) {
                    if (senior.checked) {
                        return senior;
                    }
                }
            }
            return null;
        }

        // single choice: only the given item stays checked
        public void toggle(PoiData data) {
            // Assumes a list is set, since onItemClick calls this only with an item taken from it;
            // rows are compared by identity, so another object with equal fields is unchecked.
            for (PoiData senior : datas) {
                if (senior == data) {
                    senior.checked = true;
                } else {
                    senior.checked = false;
                }
            }
            // Redraws so the check boxes and colours follow the new selection.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the child views once per new row; recycled rows fetch them from
            // the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.pois_list_item, parent, false);

                holder.nameView = (TextView) convertView.findViewById(R.id.poi_name);
                holder.addressView = (TextView) convertView.findViewById(R.id.poi_address);
                holder.checkBox = (MoCheckBox) convertView.findViewById(R.id.check_box);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Called only for positions below getCount, so the list is non-null here.
            final PoiData data = datas.get(position);
            holder.nameView.setText(data.name);
            holder.addressView.setText(data.address);
            holder.checkBox.setChecked(data.checked);

            // Colours are set on both branches because recycled views keep the previous row's
            // colours.
            if (data.checked) {
                holder.nameView.setTextColor(getResources().getColor(R.color.backgroud_common));
                holder.addressView.setTextColor(getResources().getColor(R.color.backgroud_common));
            } else {
                holder.nameView.setTextColor(getResources().getColor(R.color.text_default));
                holder.addressView.setTextColor(getResources().getColor(R.color.text_thin2));
            }
            return convertView;
        }
    }

    /**
     * Per-row cache of child views, stored as the row view's tag.
     */
    private final static class ViewHolder {
        TextView nameView;
        TextView addressView;
        MoCheckBox checkBox;
    }
}
