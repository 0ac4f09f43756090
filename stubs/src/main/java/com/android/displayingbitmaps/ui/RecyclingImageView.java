/* Replacement for the DisplayingBitmaps sample helpers (not on Maven): the ImageView the app's
 * cached image views extend. */
package com.android.displayingbitmaps.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The sample's RecyclingImageView overrides setImageDrawable and onDetachedFromWindow to tell a
 * RecyclingBitmapDrawable it is shown or dropped; this stub adds nothing to ImageView.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
