/*
 * An ImageView that acts as a check mark: with no image from the layout it shows the theme's
 * multiple-choice indicator, and it handles its own clicks by toggling. setChecked stores the flag
 * and refreshes the drawable state, so onCreateDrawableState adds state_checked and the indicator
 * switches image. It then notifies the single listener, and a flag stops a setChecked call made by
 * that listener from being reported again.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * A check mark image for list rows: without its own image it shows the theme's multiple-choice
 * indicator, which follows the checked state, and a click toggles it. Its listener type is its
 * own, so passing null to setOnCheckedChangeListener is never ambiguous.
 */
public class MoCheckBox extends ImageView implements Checkable, View.OnClickListener {

    /**
     * The state that the indicator's state list reacts to while checked.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean checked;
    private boolean broadcasting;
    private OnCheckedChangeListener onCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MoCheckBox buttonView, boolean isChecked);
    }

    public MoCheckBox(Context context) {
        this(context, null);
    }

    public MoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An image given in the layout is kept; only its drawable state then follows the checked
        // flag.
        if (getDrawable() == null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    new int[] { android.R.attr.listChoiceIndicatorMultiple });
            Drawable d = a.getDrawable(0);
            a.recycle();
            if (d != null) {
                setImageDrawable(d);
            }
        }
        setClickable(true);
        // A later setOnClickListener call replaces this one, and clicks then no longer toggle.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the value it already has gives neither a redraw nor a callback.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            // Avoid infinite recursions if setChecked() is called from a listener
            if (broadcasting) {
                return;
            }
            // A nested setChecked from the listener updates the state but returns at the guard, so
            // the listener sees only the outer change.
            broadcasting = true;
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, this.checked);
            }
            broadcasting = false;
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for mergeDrawableStates to write state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
