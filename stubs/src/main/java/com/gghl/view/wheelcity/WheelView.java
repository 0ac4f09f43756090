/* Stand-in for the gghl wheel city picker (a copied GitHub widget, not on Maven): a platform
 * NumberPicker whose rows are the texts of a wheel adapter, reporting index changes. */
package com.gghl.view.wheelcity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.gghl.view.wheelcity.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends NumberPicker {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChangingListeners(oldVal, newVal);
            }
        });
    }

    /** The picker always shows the rows next to the current one; kept for callers. */
    public void setVisibleItems(int count) {
    }

    /** Shows adapter's item texts; the current item stays where it was if still in range. */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        int count = adapter.getItemsCount();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            CharSequence text = adapter.getText(i);
            texts[i] = text == null ? "" : text.toString();
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        setWrapSelectorWheel(false);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return getValue();
    }

    /** Selects item index, telling the listeners if it changed. */
    public void setCurrentItem(int index) {
        int old = getValue();
        setValue(index);
        if (getValue() != old) {
            notifyChangingListeners(old, getValue());
        }
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
