/*
 * Modal dialog that asks the user to type a password to verify. The constructor inflates the
 * layout and wires every view. The text watcher shows the delete button only while text is present
 * and clears any error once the user types. onClick turns the OK and cancel views into the
 * positive and negative button codes for the caller's DialogInterface listener, and only cancel
 * dismisses the dialog itself.
 */
package com.garnonia.mo.client;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garnonia.mo.client.util.UiUtilities;

public class VerifyDialog extends Dialog implements View.OnClickListener,
        TextWatcher {

  private TextView messageView;

  private TextView HintView;

  private EditText verifyEdit;

  private Button positiveButton;

  private View cancelView;

  private DialogInterface.OnClickListener clickListener;

  private ImageButton deleteButton;

  public VerifyDialog(Context context) {
    this(context, false);
  }

  public VerifyDialog(Context context, boolean noTitle) {
    super(context, R.style.AppTheme_Dialog);
    // requestFeature must come before setContentView, or Android throws an exception.
    if (noTitle)
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setCancelable(true);
    // Back still cancels, but a touch outside the dialog does not.
    setCanceledOnTouchOutside(false);
    setContentView(R.layout.dialog_verify);
    messageView = (TextView) findViewById(R.id.message);
    HintView = (TextView) findViewById(R.id.message_hint);
    verifyEdit = (EditText) findViewById(R.id.verify_psw_edit);
    verifyEdit.addTextChangedListener(this);
    deleteButton = (ImageButton) findViewById(R.id.psw_delete);
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing the text triggers afterTextChanged, which hides this button again.
        verifyEdit.setText(null);
      }
    });
    positiveButton = (Button) findViewById(R.id.ok);
    positiveButton.setOnClickListener(this);
    cancelView = (View) findViewById(R.id.cancel);
    cancelView.setOnClickListener(this);
  }

  public void showCancelButton(boolean show) {
    UiUtilities.setVisibilitySafe(cancelView, (show ? View.VISIBLE : View.GONE));
  }

  public void setPositiveText(int resId) {
    positiveButton.setText(resId);
  }

  public void setOnClickListener(DialogInterface.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public void setMessage(CharSequence message) {
    messageView.setText(message);
  }

  public void showMessageHintView(boolean show) {
    UiUtilities.setVisibilitySafe(HintView, (show ? View.VISIBLE : View.GONE));
  }

  public String getVerifyPassword() {
    return verifyEdit.getText().toString();
  }

  public void setError(String error) {
    verifyEdit.setError(error);
  }

  @Override
  public void onClick(View v) {
    // Without a listener, no click does anything, and the cancel view does not dismiss either.
    if (clickListener != null) {
      int which = Dialog.BUTTON_POSITIVE;
      switch (v.getId()) {
        // OK leaves the dialog open, so the listener decides whether the password is accepted and
        // when to dismiss.
        case R.id.ok:
          which = Dialog.BUTTON_POSITIVE;
          break;
        case R.id.cancel:
          which = Dialog.BUTTON_NEGATIVE;
          dismiss();
          break;
      }
      clickListener.onClick(this, which);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {}

  @Override
  public void afterTextChanged(Editable s) {
    // An empty field hides the delete button; any text shows it and removes the error set by
    // setError.
    if (s == null || s.length() <= 0) {
      UiUtilities.setVisibilitySafe(deleteButton, View.GONE);
    } else {
      UiUtilities.setVisibilitySafe(deleteButton, View.VISIBLE);
      verifyEdit.setError(null);
    }
  }

}
