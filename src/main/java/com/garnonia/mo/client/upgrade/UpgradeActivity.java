/*
 * Shows the upgrade prompt, starts the APK download through UpgradeService, and opens the system
 * installer once the download is done. On create, the activity registers an observer on the
 * UpgradeStatusProxy. A status change closes the activity unless the status is 3 or 4.
 * Download-status and progress callbacks are posted to a main-thread Handler, which updates the
 * message, the buttons and the progress bar. Back and cancel either move the task to the
 * background when the status is 3, or save a user cancellation that the downloader polls. The
 * observer is removed in onDestroy so the proxy stops calling into a destroyed activity.
 */
package com.garnonia.mo.client.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnonia.mo.client.CommonDialog;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.lock.Lock;
import com.garnonia.mo.client.lock.Unlock;
import com.garnonia.mo.client.util.CommonUtilities;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.UiUtilities;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * '检测到新版本Activity'弹出界面，提供下载，安装操作
 */
@NBSInstrumented
public class UpgradeActivity extends Activity implements Lock,Unlock {

	/**
	 * Handler message codes: for the first, obj carries the download status; for the second, it
	 * carries the percentage.
	 */
	protected static final int MSG_DOWN_STATUS_CHANGE = 0;
	protected static final int MSG_DOWN_PROGRESS_CHANGE = 1;

	private UpgradeStatusProxy proxy;
	private String prompt;

	private TextView messageView;
	private Button upgradeView;
	private Button installView;
	private ProgressBar downProgressView;

	/**
	 * REORDER_TO_FRONT brings an instance that is already running to the top of the task instead
	 * of stacking a second copy.
	 */
	public static void actionStart(Context context){
		Intent intent = new Intent(context,UpgradeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the window are ignored, so the only ways out are the buttons and Back,
		// which record the cancellation.
		setFinishOnTouchOutside(false);

		proxy = UpgradeStatusProxy.Factory.getInstance();
		proxy.addObserver(observer);

		// The observer is fed the current state at once. The download-status callback only posts a
		// Handler message, which runs after onCreate returns and the views are bound. The status
		// callback, though, may finish the activity right here.
		observer.onDownStatusChange(proxy.getDownStatus());
		observer.onStatusChange(proxy.getStatus());
		
		setContentView(R.layout.activity_upgrade);
		messageView = (TextView) findViewById(R.id.message);
		downProgressView = (ProgressBar) findViewById(R.id.down_progress);

		// initListener assigns upgradeView and installView, which the queued handler messages use,
		// so it must run before the main thread processes them.
		initListener();
		initData();
	}

	private void initListener() {
		findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						UpgradeActivity.this.onBackPressed();
					};
				});
		upgradeView = (Button) findViewById(R.id.upgrade);
		upgradeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On Wi-Fi the download starts immediately, and disabling the button keeps a
				// second tap from queuing another download intent. On any other network, a
				// confirmation dialog asks first.
				if(CommonUtilities.getNetworkType(UpgradeActivity.this).equals(CommonUtilities.NetworkType.WIFI)){
					upgradeView.setEnabled(false);
					UpgradeService.actionDownload(getApplicationContext());
				}else{
					CommonDialog dialog = new CommonDialog(UpgradeActivity.this);
					dialog.setTitle(getString(R.string.upgrade_dialog_title_tips));
					dialog.setMessage(R.string.upgrade_network_tips);
					dialog.setCanceledOnTouchOutside(false);
					dialog.showNegativeButton(true);
					dialog.setOnClickListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								// Declining the download on a non-Wi-Fi network closes the prompt
								// without setting userCanceled, unlike Back.
								finish();
								break;
							case DialogInterface.BUTTON_POSITIVE:
								upgradeView.setEnabled(false);
								UpgradeService.actionDownload(getApplicationContext());
								break;
							}
						}
					});
					dialog.show();
				}

			}
		});
		installView = (Button) findViewById(R.id.install);
		installView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onInstall();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		proxy.removeObserver(observer);
	}

	@Override
	public void onBackPressed() {
		// Status 3 is set when the server's upgradeState is "2" (a forced update), so Back only
		// hides the app instead of dismissing the prompt.
		if (proxy.getStatus() == 3) {
			moveTaskToBack(true);
		} else {
			// Otherwise the cancellation is saved in the persisted UpgradeData. A running download
			// loop then stops at its next chunk, and the next check reports status 6 for this
			// version.
			UpgradeData data = proxy.getUpgradeData(this);
			data.userCanceled = true;
			proxy.saveUpgradeData(this, data);
			
			proxy.setStatus(6);
			super.onBackPressed();
		}
	}

	/**
	 * Any failure, including a signature mismatch or a failed package lookup, deletes the
	 * downloaded file and sets download status 3, which the handler turns into the re-download
	 * state.
	 */
	private void onInstall() {
		File file = null;
		try {
			// 创建Intent意图
			UpgradeData data = proxy.getUpgradeData(getApplicationContext());
			file = new File(data.downFilePath);
			// The APK is handed to the installer only if it has this app's package name and the
			// same signing certificates.
			if (!isSignedAsThisApp(file)) {
				throw new SecurityException("package signature mismatch");
			}
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 设置Intent的data和Type属性。
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// 启动
			startActivity(intent);
		} catch (Throwable e) {
			Logging.e("", e);
			Toast.makeText(getApplicationContext(), R.string.upgrade_install_fail, Toast.LENGTH_SHORT).show();
			if(file != null){//删除安装文件
				file.delete();
				proxy.setDownStatus(3);
			}
		}
	}

	/**
	 * Signatures are compared as sets, so order does not matter: archive [A,B] against installed
	 * [B,A] matches, while [A] against [A,B] does not. An unreadable archive, a different package
	 * name or an empty signature list returns false.
	 */
	private boolean isSignedAsThisApp(File file) throws PackageManager.NameNotFoundException {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		if (installed.signatures == null) {
			return false;
		}
		return new HashSet<Signature>(Arrays.asList(archive.signatures))
				.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
	}

	/**
	 * Shows the saved prompt and replays the current status and progress; a status other than 3 or
	 * 4 closes the activity here.
	 */
	private void initData() {
		UpgradeData data = proxy.getUpgradeData(this);
		prompt = data.prompt;
		messageView.setText(prompt);
		observer.onStatusChange(proxy.getStatus());
		observer.onProgress(proxy.getProgress());
	}

	private UpgradeStatusProxy.Observer observer = new UpgradeStatusProxy.Observer(){
		@Override
		public void onStatusChange(int status) {
			// Only statuses 3 and 4 keep the prompt open; 4 is set for upgradeState "1" when this
			// version has not been cancelled.
			if(status != 3 && status != 4){
				UpgradeActivity.this.finish();
			}
		}

		@Override
		public void onDownStatusChange(int status) {
			// UpgradeService reports download changes from its worker thread, so view updates are
			// posted to the Handler instead of being made here.
			UpgradeActivity.this.handler.sendMessage(UpgradeActivity.this.handler.obtainMessage(MSG_DOWN_STATUS_CHANGE,status));
		}

		@Override
		public void onProgress(int progress) {
			UpgradeActivity.this.handler.sendMessage(UpgradeActivity.this.handler.obtainMessage(MSG_DOWN_PROGRESS_CHANGE,progress));
		}
	};

	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWN_STATUS_CHANGE:
				// obj is the Integer boxed by obtainMessage; parsing its string form recovers the
				// int.
				int status = Integer.parseInt(msg.obj.toString());
				// Status 1 is published when onDownload starts.
				if(status == 1){
					messageView.setText(R.string.upgrade_downing);
					upgradeView.setEnabled(false);
					UiUtilities.setVisibilitySafe(downProgressView,View.VISIBLE);
				}else if(status == 3){
					UiUtilities.setVisibilitySafe(downProgressView,View.GONE);
					messageView.setText(R.string.upgrade_down_fail);
					UiUtilities.setVisibilitySafe(installView,View.GONE);
					UiUtilities.setVisibilitySafe(upgradeView,View.VISIBLE);
					upgradeView.setEnabled(true);
					upgradeView.setText(R.string.upgrade_action_redown);
				}else if(status == 2){
					// Status 2 means the transfer finished, so installation starts right away; the
					// install button stays visible for a retry.
					onInstall();
					messageView.setText(R.string.upgrade_down_successful);
					UiUtilities.setVisibilitySafe(upgradeView,View.GONE);
					UiUtilities.setVisibilitySafe(installView,View.VISIBLE);
				}else{
					// Any other download status only hides the progress bar.
					UiUtilities.setVisibilitySafe(downProgressView,View.GONE);
				}
				break;
			case MSG_DOWN_PROGRESS_CHANGE:
				int progress = Integer.parseInt(msg.obj.toString());
				// A negative percentage switches the bar to indeterminate mode.
				if(progress < 0){
					downProgressView.setIndeterminate(true);
				}else{
					downProgressView.setIndeterminate(false);
					downProgressView.setProgress(progress);
				}
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop are reported to the NBSApplicationStateMonitor agent, paired with onStop
		// below.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
