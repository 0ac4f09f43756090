/*
 * Feeds a list view with transit route options, one row per MyTransitRouteLine in the list given
 * to setData. Each row is inflated once and its child views are cached in a Holder kept as the
 * view tag. getView then rebuilds the row's title strip and fills four text fields from the
 * route's arrival time, duration, distance and walking distance.
 */
package com.garnonia.mo.client.fcs.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;

import java.util.List;

public class BusNavigationAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Null until setData is called. Until then getCount reports 0, so the list asks for no rows
     * and the unchecked get in getView is never reached.
     */
    private List<MyTransitRouteLine> myRouteLines;
    private Context mContext;

    public BusNavigationAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }
    @Override
    public int getCount() {
        return myRouteLines == null ? 0 : myRouteLines.size();
    }

    @Override
    public Object getItem(int arg0) {
        return myRouteLines == null ? null : myRouteLines.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Once data is set, the row position serves as its id.
        return myRouteLines == null ?  0 : arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bus_nav_item, null);
            holder = new Holder();
            holder.contentLl = (LinearLayout)convertView.findViewById(R.id.content);
            holder.clockTv = (TextView)convertView.findViewById(R.id.textView3);
            holder.timeTv = (TextView)convertView.findViewById(R.id.textView5);
            holder.milesTv = (TextView)convertView.findViewById(R.id.textView6);
            holder.feetTv = (TextView)convertView.findViewById(R.id.textView4);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        MyTransitRouteLine item = myRouteLines.get(position);
        // A recycled row still holds the previous route's segments, so the strip is cleared before
        // new ones are added.
        holder.contentLl.removeAllViews();
        // A title "A_B_C" splits into three segments and gives text A, separator, text B,
        // separator, text C. The break ends the loop before a separator could follow the last
        // segment.
        String[] contents = item.getTitle().split("_");
        for (int i = 0 ; i < contents.length; i++) {
            TextView tv = new TextView(mContext);
            tv.setTextColor(mContext.getResources().getColor(R.color.black));
            tv.setTextSize(16);
            tv.setText(contents[i]);
            holder.contentLl.addView(tv);
            if (contents.length <= i + 1) {
                break;
            }
            ImageView iv = new ImageView(mContext);
            iv.setBackgroundResource(R.drawable.dz_go_line);
            holder.contentLl.addView(iv);
        }
        // A fixed literal suffix goes after the arrival time, and a fixed literal prefix goes
        // before the walking distance below.
        holder.clockTv.setText(item.getArrivedTime() + "到达");
        holder.timeTv.setText(item.getDurationTime());
        holder.milesTv.setText(item.getTotalDistance());
        holder.feetTv.setText("步行" + item.getFeetDistance());

        return convertView;
    }

    class Holder {
        LinearLayout contentLl;
        TextView clockTv;
        TextView timeTv;
        TextView milesTv;
        TextView feetTv;
    }
    /**
     * Stores the caller's list itself rather than a copy, then asks the attached list to redraw.
     */
    public void setData(List<MyTransitRouteLine> myRouteLines) {
        this.myRouteLines = myRouteLines;
        notifyDataSetChanged();
    }
}
