package com.garnonia.mo.client.im;

import android.content.Context;
import android.os.AsyncTask;

import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.util.Logging;

/**
 * Sets a group's password on the server in the background. Only if the server call returns true is
 * the password stored in the local group record. The result goes to the optional callback through
 * onSuccess.
 */
public class GroupSetPasswordTask extends AsyncTask<Void,Void,Boolean>{
	protected Context context;
	protected TaskCallback callback;
	private long accountId;
	private String groupJid;
	private String password;
	public GroupSetPasswordTask(Context context, long accountId,
			String groupJid, String password) {
		this.context = context.getApplicationContext();
		this.accountId=accountId;
		this.groupJid=groupJid;
		this.password=password;
	}
	
	/**
	 * 方法: setCallback(设置回调). <br/> 
	 */
	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onPreExecute();
		}
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result=false;
		try {
			if(ImController.getInstance(context).setGroupPassword(groupJid, password)){
				MoGroup.updateRoomPassword(context, accountId, groupJid, password);
				result=true;
			}
		} catch (Exception e) {
			Logging.w("", e);
		}
		// The change notification is sent whether the update succeeded, failed or threw, so
		// observers refresh either way.
		MoGroup.notifyChange(context, groupJid);
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (callback != null) {
			callback.onSuccess(result);
		}
	}

}
