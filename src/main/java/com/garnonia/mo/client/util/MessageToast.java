/*
 * Shows a long-duration toast whose view is the message_toast layout, with the text placed in
 * toast_text. The resource-id and shorter overloads resolve the string and default showIcon to
 * true before reaching the main method.
 */
package com.garnonia.mo.client.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;

public class MessageToast {
    public static void showToast(Context context, String tips, boolean showIcon) {

        View layout = LayoutInflater.from(context).inflate(R.layout.message_toast, null);
        TextView tv = (TextView) layout.findViewById(R.id.toast_text);
        tv.setText(tips);

        // 使用自定义布局时要用这个方法来创建新的toast
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        // Centered vertically and shifted 50 pixels horizontally by the negative x offset.
        toast.setGravity(Gravity.CENTER_VERTICAL, -50, 0);
        toast.setView(layout);
        toast.show();
    }

    public static void showToast(Context context, int resId, boolean showIcon) {
        showToast(context, context.getString(resId), showIcon);
    }

    public static void showToast(Context context, String tis) {
        showToast(context, tis, true);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }
}
