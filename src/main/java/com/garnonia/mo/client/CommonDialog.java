/*
 * Message dialog with a text view and OK and cancel buttons loaded from the common dialog layout.
 * Both buttons go through one click handler, which maps the clicked button to a DialogInterface
 * button constant, passes it to the optional listener and then dismisses. Callers set the text,
 * button labels and listener after construction and before showing.
 */
package com.garnonia.mo.client;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garnonia.mo.client.util.UiUtilities;

/**通用的消息提示对话框。
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private DialogInterface.OnClickListener clickListener;

    private TextView messageView;

    private Button positiveButton;

    private Button negativeButton;

    public CommonDialog(Context context) {
        this(context, false);
    }

    public CommonDialog(Context context, boolean noTitle) {
        super(context, R.style.AppTheme_Dialog);

        if (noTitle) {
            // requestFeature must run before any content is added, which is why it comes before
            // setContentView below; Android throws if the order is reversed.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        setCancelable(true);
        // The back key cancels, but touches outside the window do not, so the dialog closes only
        // through back or one of the buttons.
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_common);

        messageView = (TextView) findViewById(R.id.message);

        positiveButton = (Button) findViewById(R.id.ok);
        positiveButton.setOnClickListener(this);

        negativeButton = (Button) findViewById(R.id.cancel);
        negativeButton.setOnClickListener(this);
    }

    public void showNegativeButton(boolean flag) {
        // GONE rather than INVISIBLE, so a hidden cancel button takes no space in the layout.
        UiUtilities.setVisibilitySafe(negativeButton, flag ? View.VISIBLE
                : View.GONE);
    }

    public void setPositiveText(int r) {
        positiveButton.setText(r);
    }

    public void setNegativeText(int r) {
        negativeButton.setText(r);
    }

    public void setOnClickListener(
            DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            DialogInterface dialog = this;
            // Defaults to positive, so a view whose id matches neither case is reported as
            // positive.
            int which = DialogInterface.BUTTON_POSITIVE;

            switch (v.getId()) {
            case R.id.ok:
                which = DialogInterface.BUTTON_POSITIVE;
                break;
            case R.id.cancel:
                which = DialogInterface.BUTTON_NEGATIVE;
                break;
            }

            // The listener receives this dialog and the mapped constant while the dialog is still
            // showing.
            clickListener.onClick(dialog, which);
        }

        // Dismisses on every click, with or without a listener, and only after the listener has
        // run.
        dismiss();
    }
}
