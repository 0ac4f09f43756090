/*
 * Reuses the digit keypad screen to set a new group password instead of joining a group. A
 * finished entry only enables the complete button, and deleting a digit disables it again.
 * Pressing complete runs GroupSetPasswordTask for the logged-in account behind a progress dialog
 * and closes the screen on success. Leaving by the left button or by back notifies observers of
 * the group before closing.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.CommonProgressDialog;
import com.garnonia.mo.client.im.GroupSetPasswordTask;
import com.garnonia.mo.client.im.TaskCallback;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.UiUtilities;

public class PasswordNewInputActivity extends PasswordInputActivity {
	public static void actionStart(Context context, String groupJid) {
		Intent intent = new Intent(context, PasswordNewInputActivity.class);
		intent.putExtra("_muc_id", groupJid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The complete button starts disabled until onFinish reports a full entry.
		setRightText(R.string.action_complete);
		setRightTextEnabled(false);
		setRightTextVisibility(View.VISIBLE);
	}

	@Override
	public int getNormalResId() {
		return R.string.password_input_tip;
	}

	@Override
	public void onDeleteChar() {
		super.onDeleteChar();
		setRightTextEnabled(false);
	}

	/**
	 * Does not call super, so no join task runs and input stays enabled.
	 */
	@Override
	public void onFinish(String chs) {
		setRightTextEnabled(true);
	}

	public void onClickLeft(View view) {
		MoGroup.notifyChange(this, groupJid);
		super.onClickLeft(view);
	}

	@Override
	public void onBackPressed() {
		MoGroup.notifyChange(this, groupJid);
		super.onBackPressed();
	}

	@Override
	public void onClickRight(View view) {
		long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
		final GroupSetPasswordTask task = new GroupSetPasswordTask(this, accountId, groupJid,
				digitsKeyboardTextView.getPassword());
		task.setCallback(new TaskCallback() {
			private CommonProgressDialog pd;

			@Override
			public void onSuccess(boolean result) {
				// A finishing activity skips both the dialog and the toasts. Otherwise the dialog
				// created in onPreExecute is dismissed before either toast.
				if (isFinishing()) {
					return;
				}
				UiUtilities.dismissDialog(pd);
				if (result) {
					Toast.makeText(getBaseContext(), R.string.group_pw_setup_successful, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// The screen stays open after a failure so the user can try again.
					Toast.makeText(getBaseContext(), R.string.group_pw_setup_failed, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onPreExecute() {
				pd = new CommonProgressDialog(PasswordNewInputActivity.this);
				pd.setMessage(getString(R.string.group_pw_setup_doing));
				pd.show();
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
