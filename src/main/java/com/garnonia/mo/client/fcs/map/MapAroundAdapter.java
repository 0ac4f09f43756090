/*
 * Adapter for the nearby-places list, where each row shows an entry's company name, address and a
 * distance label formatted from its stored meter value. The caller supplies the list through
 * setData and a click handler through setOnItemClickListener, and each bound row forwards taps
 * with its position to that handler. The user's coordinates come from the constructor or the two
 * setters; when both are 0, rows are left blank.
 */
package com.garnonia.mo.client.fcs.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.view.FriendListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 地图附近列表适配器 map_around_item
 * 
 */
public class MapAroundAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MapSearchEntity> mapAroundList;
    private double selfLatitude; // 我的纬度
    private double selfLongitude; // 我的经度

    /**
     * Null until setOnItemClickListener is called; taps on rows are ignored until then.
     */
    private ItemClick listener = null;

    public interface ItemClick {
        void onClick(View view, int position);
    }

    public MapAroundAdapter(Context context, FriendListView listView,
            double selfLatitude, double selfLongitude) {
        mInflater = LayoutInflater.from(context);
        this.selfLatitude = selfLatitude;
        this.selfLongitude = selfLongitude;
    }

    public void setSelfLatitude(double selfLatitude) {
        this.selfLatitude = selfLatitude;
    }

    public void setSelfLongitude(double selfLongitude) {
        this.selfLongitude = selfLongitude;
    }

    @Override
    public int getCount() {
        return mapAroundList != null ? mapAroundList.size() : 0;
    }

    @Override
    public Object getItem(int paramInt) {
        return mapAroundList != null ? mapAroundList.get(paramInt) : null;
    }

    @Override
    public long getItemId(int paramInt) {
        // Ids are positions, so they refer to different entries after setData replaces the list.
        return paramInt;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        Holder holder;
        // A recycled view without a Holder tag is inflated again, which covers rows returned early
        // just below.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.map_around_item, null);
            // With no known position (both coordinates 0) the row is returned empty and untagged,
            // so a later bind inflates a new one.
            if (selfLatitude == 0 && selfLongitude == 0) {
                return convertView;
            }
            holder = new Holder();
            holder.map_name_tv = (TextView) convertView
                    .findViewById(R.id.map_name_tv); // 公司名字
            holder.map_addr_tv = (TextView) convertView
                    .findViewById(R.id.map_addr_tv); // 标记地址
            holder.map_range_tv = (TextView) convertView
                    .findViewById(R.id.map_range_tv); // 距离标记用户
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A position past the end of the list leaves the row unbound.
        if (mapAroundList != null && position < mapAroundList.size()) {
            MapSearchEntity info = mapAroundList.get(position);
            // A fresh listener per bind captures this position, so a recycled row reports the
            // entry it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v, position);
                    }
                }
            });

            if (info != null) {
                String name = info.getCompanyName();
                // Appending "" turns a null name into the text "null"; the address below behaves
                // the same.
                holder.map_name_tv.setText(name + "");

                String address = info.getAddress();
                holder.map_addr_tv.setText(address + "");

                try {
                    String distanceStr = info.getDistance();
                    double distanceDouble = Double.parseDouble(distanceStr);
                    // Over 500 m is shown in kilometres with one decimal, for example 1234 gives
                    // 1.234 and then "1.2km"; 500 m or less shows "<0.5km".
                    if (distanceDouble > 500) {
                        distanceDouble = distanceDouble / 1000;
                        BigDecimal bd = new BigDecimal(distanceDouble);
                        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
                        String distanceResult = decimalFormat.format(bd)
                                + "km";
                        holder.map_range_tv.setText(distanceResult);
                    } else {
                        String distanceResult = "<0.5km";
                        holder.map_range_tv.setText(distanceResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }

    public void setOnItemClickListener(ItemClick listener) {
        this.listener = listener;
    }

    class Holder {
        public TextView map_addr_tv;
        public TextView map_range_tv;
        public TextView map_name_tv;
    }

    public void setData(List<MapSearchEntity> mapAroundList) {
        // The list is held by reference, not copied, so later changes to it appear after the next
        // refresh.
        this.mapAroundList = mapAroundList;
        notifyDataSetChanged();
    }
}
