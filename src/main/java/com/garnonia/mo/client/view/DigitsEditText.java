/*
 * An EditText whose digits are meant to come from an on-screen keypad. After every focus change
 * and every touch it asks the input method manager to hide the soft keyboard, while the base class
 * still places the cursor and selection from the touch.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 拨号号码输入框：号码由界面上的数字键盘输入，获得焦点或被点击时不弹出软键盘，但保留光标和选择。
 */
public class DigitsEditText extends EditText {

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hideSoftInput();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean ret = super.onTouchEvent(event);
        // Must be done after super.onTouchEvent()
        hideSoftInput();
        return ret;
    }

    private void hideSoftInput() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is serving this view, so a keyboard open
        // for another field is left alone.
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }
}
