/*
 * Shows a four-digit PIN typed on a DigitsKeyboardView, keeping the digits in chars and mirroring
 * them into the first four child TextViews. index points at the last filled slot and is -1 when
 * empty. Filling the last slot reports the entry through Callback.onFinish. After setModeError
 * paints the digits red, the next key clears the entry and restores the normal color: an added
 * digit then becomes the first of a new entry, while delete only clears.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;

/**
 * 密码展示，内部包含mode 和 char处理
 */
public class DigitsKeyboardTextView extends LinearLayout implements DigitsKeyboardView.Callback {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_ERROR = 1;
    private static final int MAX_LENGTH = 4;

    /**
     * Starts as the no-op callback so onFinish can be called without null checks;
     * setCallback(null) restores it.
     */
    private Callback callback = Callback.EMPTY_INSTANCE;
    private String[] chars = new String[MAX_LENGTH];
    private int mode;

    private int index = -1;
    private static final int MAX_INDEX = MAX_LENGTH - 1;

    public DigitsKeyboardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback cb) {
        this.callback = cb == null ? Callback.EMPTY_INSTANCE : cb;
    }

    /**
     * 清空密码
     */
    public void clearChars() {
        for (int i = 0; i < MAX_LENGTH; i++) {
            chars[i] = null;
        }
        index = -1;

        processChars();
    }

    @Override
    public void onAddChar(String ch) {
        if (mode == MODE_ERROR) {
            change2ModeNormal();
        }

        // index moves -1, 0, 1, 2, 3; the fourth digit brings it to MAX_INDEX and triggers
        // onFinish, and further digits are ignored until a delete or clear.
        if (index < MAX_INDEX) {
            chars[++index] = ch;
            processChars();

            if (index >= MAX_INDEX) {
                // Fires each time the last slot gets filled, so deleting and retyping the last
                // digit reports again.
                callback.onFinish(getPassword());
            }
        }
    }

    @Override
    public void onDeleteChar() {
        if (mode == MODE_ERROR) {
            change2ModeNormal();
        } else if (index >= 0) {
            // Post-decrement empties the current slot first, then steps index back to the previous
            // one.
            chars[index--] = null;
            processChars();
        }
    }

    private void processChars() {
        for (int i = 0; i < MAX_LENGTH; i++) {
            // Requires at least four TextView children in slot order; fewer throws
            // NullPointerException and another view type throws ClassCastException.
            final TextView tv = (TextView) getChildAt(i);
            tv.setText(chars[i]);
        }
    }

    public void setModeError() {
        mode = MODE_ERROR;
        for (int i = 0; i < MAX_LENGTH; i++) {
            final TextView tv = (TextView) getChildAt(i);
            tv.setTextColor(0xFFFF0000);
        }
    }

    private void change2ModeNormal() {
        mode = MODE_NORMAL;
        // Clearing happens before the color reset, so the red digits disappear as the color
        // changes.
        clearChars();

        for (int i = 0; i < MAX_LENGTH; i++) {
            final TextView tv = (TextView) getChildAt(i);
            tv.setTextColor(getResources().getColor(R.color.text_thin2));
        }
    }

    public boolean isModeError() {
        return mode == MODE_ERROR;
    }

    public String getPassword() {
        // An empty slot appends the text "null", so only a full entry yields four digits; onFinish
        // calls this only when all slots are filled.
        final StringBuilder sb = new StringBuilder(10);
        for (String ch : chars) {
            sb.append(ch);
        }
        return sb.toString();
    }

    public interface Callback {

        Callback EMPTY_INSTANCE = new Callback() {
            @Override
            public void onFinish(String chs) {

            }
        };

        void onFinish(String chs);
    }

}
