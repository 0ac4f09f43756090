/*
 * Shows the app's version string and a QR code image. onCreate starts LoadVersionTask under a
 * tracker and sets the QR image resource chosen by MoEnvironment. onDestroy cancels the tracker,
 * so the version task is stopped when the screen goes away.
 */
package com.garnonia.mo.client.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;

public class SettingQRCodeActivity extends BackActivity {
	
	private TextView currentVersionView;
	private MoAsyncTask.Tracker tracker;
	
	public static void actionStart(Context context){
		Intent intent=new Intent(context,SettingQRCodeActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_qrcode);
		currentVersionView = (TextView) findViewById(R.id.current_version);
		tracker = new MoAsyncTask.Tracker();
		new LoadVersionTask(tracker).executeParallel();
		ImageView qrCodeView = (ImageView)findViewById(R.id.qrcode);
		qrCodeView.setImageResource(MoEnvironment.getInstance().getQRCodeResId(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.cancellAllInterrupt();
	}
	
	private class LoadVersionTask extends MoAsyncTask<Void, Void, String>{
		
		public LoadVersionTask(Tracker tracker) {
			super(tracker);
		}

		@Override
		protected String doInBackground(Void... params) {
			// If the package lookup throws, nothing has been appended and the appended environment
			// string is skipped too, so the result is an empty string and the version line shows
			// no version.
			StringBuilder versionName=new StringBuilder(50);
			try {
				versionName.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				// The environment suffix follows the package version name directly, for example
				// "2.1" plus the suffix.
				versionName.append(MoEnvironment.getInstance().getAppendString());
			} catch (PackageManager.NameNotFoundException e) {
				Logging.w("failed to load version name.", e);
			}
			return versionName.toString();
		}
		
		@Override
		protected void onSuccess(String result) {
			// Formats the version into the about string resource; this runs after doInBackground
			// has produced the text.
			currentVersionView.setText(getString(R.string.setting_about_version, result));
		}
	}
}
