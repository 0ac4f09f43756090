/*
 * A vertical strip of card thumbnails, one for each ContactNode in a CardController whose fragment
 * can be found by the node id as tag. Each item shows a snapshot bitmap and the node name. update
 * rebuilds the strip from scratch and then scrolls to the bottom; clear removes the items and
 * recycles the bitmaps this view created. root and bitmapSize are set in onFinishInflate, so both
 * update and clear need inflation to have finished.
 */
package com.garnonia.mo.client.contact.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.contact.CardController;
import com.garnonia.mo.client.contact.ContactDrawingCache;
import com.garnonia.mo.client.contact.ContactNode;
import com.garnonia.mo.client.util.Logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CardVerticalScrollView extends ScrollView {

    private LinearLayout root;
    private int bitmapSize;
    /**
     * Holds only the scaled copies made here. Bitmaps taken from a ContactDrawingCache are never
     * added, so clear does not recycle them.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public CardVerticalScrollView(Context context) {
        super(context);
    }

    public CardVerticalScrollView(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setScrollbarFadingEnabled(true);
        root = (LinearLayout) findViewById(R.id.contact_card_item_container);
        // Used for both width and height, so thumbnails are square with the edge equal to the item
        // height.
        bitmapSize = getResources().getDimensionPixelSize(R.dimen.contact_card_item_height);
    }

    /**
     * !!! NOTE: this method must call on UI thread.
     * 
     * @param activity use to generate convert view.
     * @param cardController bitmap cache controller.
     * @param onClickListener unified onclicklistener in contact index.
     */
    public void update(Activity activity, CardController cardController, OnClickListener onClickListener) {
        clear();
        Bitmap bitmap;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        Iterator<ContactNode> iterator = cardController.iterator();
        while (iterator.hasNext()) {
            ContactNode contactNode = iterator.next();
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(
                    contactNode.id);

            // Nodes without a fragment under their id get no item.
            if (fragment != null) {
                if (fragment instanceof ContactDrawingCache) {
                    bitmap = ((ContactDrawingCache) fragment).getDrawingCache();
                } else {
                    // Throws away any stale cache and forces a fresh snapshot of the fragment's
                    // current view.
                    View view = fragment.getView();
                    view.destroyDrawingCache();
                    view.setDrawingCacheEnabled(true);
                    view.setWillNotCacheDrawing(false);
                    view.setWillNotDraw(false);
                    view.buildDrawingCache();
                    bitmap = view.getDrawingCache();
                    // The drawing-cache bitmap is recycled once the scaled copy exists, and the
                    // copy is tracked so that clear can free it later.
                    Bitmap clone = Bitmap.createScaledBitmap(bitmap, bitmapSize, bitmapSize, false);
                    bitmap.recycle();
                    bitmap = clone;
                    bitmaps.add(bitmap);
                }

                View item = layoutInflater.inflate(R.layout.contact_card_item, root, false);
                TextView name = (TextView) item.findViewById(R.id.name);
                name.setText(contactNode.name);
                ImageView image = (ImageView) item.findViewById(R.id.image);
                image.setImageBitmap(bitmap);
                View container = item.findViewById(R.id.image_container);
                // The tag carries the node, so the one shared click listener can tell which card
                // was tapped.
                container.setTag(contactNode);
                container.setOnClickListener(onClickListener);
                root.addView(item);
            }
        }
        // Posted so that the scroll runs after layout has measured the new items; scrolling right
        // away would use the old child height.
        post(new Runnable() {

            @Override
            public void run() {
                scrollTo(0, getScrollRange());
            }
        });
    }

    /**
     * The child height minus the inner visible height, never below 0. Example: a child 1200 tall
     * in a view 800 tall with 20 padding top and bottom gives 1200 - 760 = 440.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0, child.getHeight()
                    - (getHeight() - getPaddingBottom() - getPaddingTop()));
        }
        return scrollRange;
    }

    /**
     * !!! NOTE: this method must call on UI thread.
     */
    public void clear() {
        Logging.i("card mode clear bitmaps.");
        root.removeAllViews();
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
