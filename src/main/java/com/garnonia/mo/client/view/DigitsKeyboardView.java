/*
 * A keypad layout that, once inflated, walks its own view tree and becomes the click listener of
 * the delete key and of every TextView whose text is a single digit. Each click is forwarded to
 * the Callback, either as the key's text or as a delete request. With no callback set, clicks are
 * ignored.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;

/**
 * 数字键盘：布局中文字为单个数字的按键输入该数字，id 为 keyboard_delete 的按键删除一位
 */
public class DigitsKeyboardView extends LinearLayout implements View.OnClickListener {

    public interface Callback {
        void onAddChar(String ch);

        void onDeleteChar();
    }

    private Callback callback;

    public DigitsKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback cb) {
        callback = cb;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindKeys(this);
    }

    private void bindKeys(ViewGroup group) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            // A matching view is not searched further, so keys nested inside a key view are never
            // bound; any other group is searched recursively.
            if (child.getId() == R.id.keyboard_delete || isDigitKey(child)) {
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                bindKeys((ViewGroup) child);
            }
        }
    }

    private static boolean isDigitKey(View v) {
        if (!(v instanceof TextView)) {
            return false;
        }
        CharSequence text = ((TextView) v).getText();
        // Character.isDigit also accepts non-ASCII digits, while text such as "10" or "*" is not
        // treated as a key.
        return text != null && text.length() == 1 && Character.isDigit(text.charAt(0));
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.keyboard_delete) {
            callback.onDeleteChar();
        } else {
            // Only bound views reach this point, so any view other than delete is a single-digit
            // TextView and the cast holds.
            callback.onAddChar(((TextView) v).getText().toString());
        }
    }
}
