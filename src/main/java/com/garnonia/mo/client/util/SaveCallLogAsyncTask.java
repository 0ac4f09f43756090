/*
 * Uploads one call-log record to the server on a background thread through
 * MessagingControllerImpl's application-context instance. Only a non-null result with value 0 is
 * logged as success, and other results are ignored. Any exception is caught and logged, so nothing
 * reaches the caller.
 */
package com.garnonia.mo.client.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.SaveCallLog;
import com.garnonia.mo.client.net.pojo.SaveCallLogResult;

public class SaveCallLogAsyncTask extends AsyncTask<Void, Void, Void> {

	private SaveCallLog mCallLog;
	private Context mContext;

	public SaveCallLogAsyncTask(Context context, SaveCallLog mCallLog) {
		this.mCallLog = mCallLog;
		this.mContext = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			SaveCallLogResult mResult = (SaveCallLogResult) MessagingControllerImpl
					.getInstance(mContext.getApplicationContext())
					.saveCallLogToServer(mCallLog);
			if (mResult!=null&&mResult.getValue() == 0) {
				Log.i("nzm",
						"上传通讯记录成功:" + mResult.toString());
			}
		} catch (MessagingException me) {
			Log.e("nzm", "failed to saveCallLogToServer:" + me);
		} catch (Exception e) {
			Log.e("nzm", "failed to saveCallLogToServer:" + e);
		}
		return null;
	}

}
