/*
 * A scrolling vertical list of hidden navigation entries that also accepts drops. addData inflates
 * each row and tags it with its Navigation, and tags the row's name and add views the same way.
 * The click listeners read the entry back from the clicked view and report it through the
 * Callback. A drop removes the dragged view from its parent and, after the short animation time,
 * rebuilds its entry here as a new row.
 */
package com.garnonia.mo.client.navigation;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnonia.mo.client.R;

import java.util.List;

public class NavigationVerticalScrollView extends ScrollView implements View.OnDragListener {
    private LinearLayout root;
    private Callback callback;

    public NavigationVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnDragListener(this);
        delayMillis = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setScrollbarFadingEnabled(true);

        // root is set only here, so updateData, addData and removeData work only after inflation
        // from a layout that contains item_container.
        root = (LinearLayout) findViewById(R.id.item_container);
    }

    @Override
    public boolean onDrag(View v, final DragEvent event) {
        int action = event.getAction();

        Log.i("yy", "onDrag2 action:" + action + ",event:" + event.getX());
        switch (action) {
            case DragEvent.ACTION_DROP: {
                // The local state must be the dragged View, with a Navigation as its tag; it is
                // detached from its current parent before being rebuilt here.
                final View view = (View) event.getLocalState();
                ViewGroup owner = (ViewGroup) view.getParent();
                owner.removeView(view);

                // The dragged view itself is not reused; a fresh row is inflated from its tag
                // after delayMillis.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addData(getContext(), (Navigation) view.getTag());
                    }
                }, delayMillis);
                break;
            }
        }
        // Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the rest of
        // the drag, so the drop reaches it.
        return true;
    }

    public void setCallback(Callback cb) {
        this.callback = cb;
    }

    public void updateData(Activity activity, List<Navigation> ns) {
        // Clears every row first, so each call replaces the whole list.
        root.removeAllViews();

        // addData inserts at index 0, so the list shows reversed: [A, B, C] is displayed as C, B,
        // A.
        for (Navigation n : ns) {
            addData(activity, n);
        }
    }


    private View.OnClickListener nameClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Navigation n = (Navigation) v.getTag();
            // Clicks made before setCallback is called are ignored.
            if (callback != null) {
                callback.onViewNavigation(n);
            }
        }
    };

    private View.OnClickListener addClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Navigation n = (Navigation) v.getTag();
            if (callback != null) {
                callback.onAddNavigation(v, n);
            }
        }
    };

    private long delayMillis;

    public void addData(Context context, Navigation n) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.navigation_vertical_item, root, false);
        view.setTag(n);

        TextView nameView = (TextView) view.findViewById(R.id.name);
        nameView.setText(n.titleText);
        nameView.setTag(n);
        nameView.setOnClickListener(nameClickListener);

        View addView = view.findViewById(R.id.add);
        addView.setTag(n);
        addView.setOnClickListener(addClickListener);
        // Index 0 puts each new row at the top, including a row re-added after a drop.
        root.addView(view, 0);
    }

    public void removeData(View view) {
        root.removeView(view);
    }

}
