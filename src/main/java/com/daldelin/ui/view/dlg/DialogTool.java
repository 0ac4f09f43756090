/*
 * Shows AlertDialogs on whatever activity CoreContext currently holds, so that activity must be
 * set and showing first. The short show always includes the 确定 button and passes everything on to
 * the full one. The full one adds the title, an optional message and view, and the buttons chosen
 * by the two flags, each tied to an optional Runnable, then applies the animation style, shows the
 * dialog and returns it.
 */
package com.daldelin.ui.view.dlg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.daldelin.R;
import com.daldelin.context.CoreContext;
import com.ql.tool.StringTool;
import com.ql.tool.ViewTool;

/**
 * 对话框工具
 * <p>
 * Builds and shows an AlertDialog on the current screen. Call it on the UI thread.
 */
public class DialogTool {

    /**
     * Public static field with a private constructor: the one shared instance, reached as
     * DialogTool.instance.
     */
    public static DialogTool instance = new DialogTool();

    private DialogTool() {
    }

    /**
     * 带"确定"按钮的对话框
     */
    public AlertDialog show(String title, String message, View content, boolean isShowCancel, Runnable onOk,
            Runnable onCancel) {
        // Passes isShowOk as true, so this form always has a 确定 button.
        return show(title, message, content, isShowCancel, true, onOk, onCancel);
    }

    /**
     * @param message
     *            not shown when null or empty
     * @param content
     *            custom view under the message, may be null
     * @param onOk
     *            runs when "确定" is pressed, may be null
     * @param onCancel
     *            runs when "取消" is pressed, may be null
     */
    public AlertDialog show(String title, String message, View content, boolean isShowCancel, boolean isShowOk,
            final Runnable onOk, final Runnable onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CoreContext.getInstance().getActivity()).setTitle(title);
        if (!StringTool.isNull(message)) {
            builder.setMessage(message);
        }
        if (content != null) {
            builder.setView(content);
        }
        if (isShowOk) {
            // AlertDialog dismisses itself after either button, so onOk runs as the dialog closes
            // and cannot keep it open.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (onOk != null) {
                        onOk.run();
                    }
                }
            });
        }
        if (isShowCancel) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                }
            });
        }
        // With both flags false the dialog has no buttons, so it must be cancelled or dismissed
        // through the returned reference.
        AlertDialog dialog = builder.create();
        ViewTool.getInstance().animateDialog(dialog, R.style.dialogInOutStyle);
        dialog.show();
        // The shown dialog is returned so the caller can dismiss it later.
        return dialog;
    }
}
