/*
 * Joins a group chat in the background while a progress dialog is shown, then reports the outcome
 * by toast and through an optional callback. onPreExecute shows the dialog. doInBackground calls
 * ImController.joinGroup and returns the caught MessagingException, or null on success. onSuccess
 * dismisses the dialog, picks the toast text, and tells the callback whether joining worked.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Activity;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.CommonProgressDialog;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.TaskCallback;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

public class JoinInGroupTask extends MoAsyncTask<String, Void, MessagingException> {
	/**
	 * The nickname is read from the login status when the task object is constructed, not when it
	 * runs.
	 */
	private String nickname = LoginStatusProxy.Factory.getInstance().getUsername();
	private String groupJid;
	private String password;
	private Activity activity;
	private TaskCallback callback;
	private CommonProgressDialog progressDialog;
	private int groupType;// 0 讨论组

	public JoinInGroupTask(MoAsyncTask.Tracker tracker, Activity activity, String groupJid, String password,
						   int groupType) {
		super(tracker);
		this.activity = activity;
		this.groupJid = groupJid;
		this.password = password;
		this.groupType = groupType;
	}

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new CommonProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.group_detail_joining));
		progressDialog.show();
	}

	@Override
	protected MessagingException doInBackground(String... params) {
		// A null return means success. The exception is returned rather than thrown so that
		// onSuccess, on the UI thread, can turn it into a message.
		MessagingException me = null;
		try {
			ImController.getInstance(activity).joinGroup(groupJid, nickname,password, groupType);
		} catch (MessagingException e) {
			Logging.w("",e);
			me = e;
		}
		return me;
	}

	@Override
	protected void onSuccess(MessagingException result) {
		UiUtilities.dismissDialog(progressDialog);
		if (result == null) {
			Toast.makeText(activity, groupType == 0 ?
					R.string.group_detail_join_talk_success :
					R.string.group_detail_joining_success,
					Toast.LENGTH_SHORT).show();
		}else{
			String errorMessage = new MessagingExceptionParser(result).getErrorMessage(activity);
			Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
		}

		// setCallback must be called before the task finishes for the callback to be told of the
		// result. It receives true only when no exception came back.
		if (callback != null) {
			callback.onSuccess(result==null);
		}
		// The activity and dialog references are dropped once the result is handled, so this
		// instance holds no UI objects afterward.
		activity =null;
		progressDialog = null;
	}
}
