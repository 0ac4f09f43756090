/* Stand-in for the gghl wheel city picker (a copied GitHub widget, not on Maven): an adapter of
 * item texts, each shown in a view of the item layout. */
package com.gghl.view.wheelcity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /** Item layout; 0 for a plain TextView. */
    protected int itemResourceId;
    /** TextView in the item layout that gets the text; 0 if the layout is the TextView. */
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The text of item index. */
    public CharSequence getText(int index) {
        return getItemText(index);
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /** The view of item index, reusing cachedView when given; null out of range. */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView;
        if (view == null) {
            // A plain TextView item keeps the platform's default text style here. The gghl adapter
            // sets its text colour, size and centring.
            view = itemResourceId == 0 ? new TextView(context) : inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
        if (textView != null) {
            textView.setText(getItemText(index));
        }
        return view;
    }
}
