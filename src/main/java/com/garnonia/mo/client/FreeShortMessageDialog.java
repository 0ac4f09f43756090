/*
 * Invitation dialog for sending a free short message. setData fills the title and message with the
 * logged-in user's name, then either shows the recipient's name or, when no phone number is known,
 * an input box whose text gates the send button. Either button passes a DialogInterface constant
 * to the listener that setData installs, which on positive starts a background send task, and then
 * the dialog dismisses. setData must be called before showing, otherwise clicks only dismiss.
 */
package com.garnonia.mo.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnonia.mo.client.im.BackgroundHandler;
import com.garnonia.mo.client.im.ui.SendShortMessageTask;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.UiUtilities;

/**免费短信弹窗 对话框。
 */
public class FreeShortMessageDialog extends Dialog implements View.OnClickListener,
        TextWatcher {

    private DialogInterface.OnClickListener clickListener;

    private TextView messageView;

    private Button positiveButton;

    private View negativeView;

    private TextView invite2TipView;

    private EditText invite2EditView;

    public FreeShortMessageDialog(Context context) {
        super(context, R.style.AppTheme_Dialog);

        setCancelable(true);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_free_short_message);

        messageView = (TextView) findViewById(R.id.message);

        positiveButton = (Button) findViewById(R.id.positive);
        positiveButton.setOnClickListener(this);

        negativeView = findViewById(R.id.negative);
        negativeView.setOnClickListener(this);

        invite2TipView = (TextView) findViewById(R.id.invite_to_tip);
        invite2EditView = (EditText) findViewById(R.id.invite_to_edit);
    }

    public void setData(final Activity context, final String phoneNo,
            String username) {
        String myName = LoginStatusProxy.Factory.getInstance().getUsername();
        setTitle(R.string.contact_short_message_invite_title);
        // The invite tip string is formatted with the current user's name as its argument.
        setMessage(getContext().getString(R.string.contact_short_message_invite_tip, myName));

        if (TextUtils.isEmpty(phoneNo)) {
            setInviteTo(null);
            showEditPhoneView(true);

            // Send stays disabled until the watcher attached below sees at least one character.
            // The watcher is attached only in this branch, so with a known number the button stays
            // enabled.
            positiveButton.setEnabled(false);
            invite2EditView.addTextChangedListener(this);
        } else {
            setInviteTo(username);
            showEditPhoneView(false);
        }

        this.setOnClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // phoneNo is captured from setData. When it was empty, the typed text is read
                    // at click time, so the latest input is used.
                    String phone = phoneNo;

                    // 打开了输入框，这里需要自己输入。
                    if (TextUtils.isEmpty(phoneNo)) {
                        phone = invite2EditView.getText().toString();
                    }

                    SendShortMessageTask task = new SendShortMessageTask(null, context, phone);
                    // Sending is handed to the task together with the executor from
                    // BackgroundHandler, and the click handler does not wait for the result.
                    task.execute(BackgroundHandler.getExecutor());
                }
            }
        });
    }

    public void setOnClickListener(
            DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMessage(CharSequence message) {
        this.messageView.setText(message);
    }

    public void setInviteTo(CharSequence message) {
        this.invite2TipView.setText(message);
    }

    public void showEditPhoneView(boolean is) {
        UiUtilities.setVisibilitySafe(invite2EditView, is ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            DialogInterface dialog = this;
            // Defaults to positive, so a view id matching neither case is reported as positive.
            int which = DialogInterface.BUTTON_POSITIVE;

            switch (v.getId()) {
            case R.id.negative:
                which = DialogInterface.BUTTON_NEGATIVE;
                break;
            case R.id.positive:
                which = DialogInterface.BUTTON_POSITIVE;
                break;
            }

            clickListener.onClick(dialog, which);
        }
        // Dismisses on every click, after the listener has started any send.
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: typing one digit enables send, and deleting back to empty disables it again.
        // Only the length is checked, not the number's format.
        if (s.length() > 0) {
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }
    }

}
