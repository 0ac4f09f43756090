/*
 * Checks the server for a newer version and downloads the APK on the IntentService worker thread,
 * handling one intent at a time. Both jobs publish results only through the proxy from
 * UpgradeStatusProxy.Factory. onCheck moves the status from 1 to 2, 3, 4, 5 or 6 and saves an
 * UpgradeData record. onDownload reads that record, streams its URL into downFilePath, and sets
 * the download status to 1 and then 2 or 3. A check must have saved the record before a download
 * can find its URL and path.
 */
package com.garnonia.mo.client.upgrade;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.NewVersionResult;
import com.garnonia.mo.client.net.pojo.UpgradeInfo;
import com.garnonia.mo.client.net.pojo.UpgradeInfoResult;
import com.garnonia.mo.client.util.FileUtils;
import com.garnonia.mo.client.util.Logging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新检测与下载服务。
 */
public class UpgradeService extends IntentService{
	
	private final static boolean DEBUG = false;
	
	private static final String DEFAULT_DEVICE = "android";
	
	/** 版本检测 */
	public static final String ACTION_UPGRADE_CHECK = "action_check_upgrade";

	/** 版本下载 */
	public static final String ACTION_UPGRADE_DOWNLOAD = "action_upgrade_download";

	/** 默认连接超市时间，10秒 */
	private static final int DEFAULT_TIMEOUT = 10 * 1000;
	/** 文件流buffer大小 */
	private static final int IO_BUFFER_SIZE = 8192;

	/**
	 * 第一次运行时检测一次。
	 */
	private static boolean firstRun = true;
	/**
	 * firstRun is a static flag cleared on the first call, so later calls in the same process do
	 * nothing, whereas actionCheck always starts a check.
	 */
	public static void actionFirstRun(Context context){
		if(firstRun){
			firstRun = false;
			Intent intent = new Intent(context,UpgradeService.class);
			intent.setAction(UpgradeService.ACTION_UPGRADE_CHECK);
			context.startService(intent);
		}
	}

	/**
	 * 检测新版本
	 * 
	 * @param context
	 */
	public static void actionCheck(Context context) {
		Intent intent = new Intent(context, UpgradeService.class);
		intent.setAction(UpgradeService.ACTION_UPGRADE_CHECK);
		context.startService(intent);
	}

	/**
	 * 下载新版本
	 * 
	 * @param context
	 */
	public static void actionDownload(Context context) {
		Intent intent = new Intent(context, UpgradeService.class);
		intent.setAction(UpgradeService.ACTION_UPGRADE_DOWNLOAD);
		context.startService(intent);
	}

	public UpgradeService() {
		super(UpgradeService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		try {
			// Lowers the worker thread's priority so the network and file I/O compete less with
			// the UI thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			if (UpgradeService.ACTION_UPGRADE_CHECK.equals(intent.getAction())) {
				onCheck(); // 检测新版本
			} else if (UpgradeService.ACTION_UPGRADE_DOWNLOAD.equals(intent.getAction())) {
				onDownload();
			}
		} catch (Exception e) {
			Logging.w("",e);
		}
	}

	/**
	 * 下载Apk文件
	 */
	private void onDownload() {
		UpgradeStatusProxy proxy = UpgradeStatusProxy.Factory.getInstance();
		BufferedOutputStream out = null;
		try {
			// Download status 1 is published first so the activity shows progress. Success sets 2,
			// while a failed transfer or a file that cannot be opened sets 3.
			proxy.setDownStatus(1);
			UpgradeData data = proxy.getUpgradeData(this);
			String urlPath = data.url;
			File file = new File(data.downFilePath);
			Logging.i("Upgrade onDownload " + urlPath);
			Logging.i("Upgrade save " + file.getAbsolutePath());
			// FileOutputStream truncates any earlier partial file, so each attempt writes from
			// byte zero.
			out = new BufferedOutputStream(new FileOutputStream(file));
			if(downloadUrlToStream(proxy, urlPath, out,file.length())){
				proxy.setDownStatus(2);
			}else{
				proxy.setDownStatus(3);
			}
		} catch (FileNotFoundException e) {
			Logging.w("",e);
			proxy.setDownStatus(3);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Download a file from a URL and write the content to an output stream.
	 * 
	 * @param urlString
	 *            The URL to fetch
	 * @param outputStream
	 *            The outputStream to write the result to
	 * @return true if successful, false otherwise
	 */
	public boolean downloadUrlToStream(UpgradeStatusProxy proxy,String urlString, OutputStream outputStream,long currentBytes) {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;

		try {
			UpgradeData data = proxy.getUpgradeData(this);
			// Cancellation is read from the persisted UpgradeData, which UpgradeActivity updates
			// on Back. It is checked before connecting and again after every chunk.
			if(data.userCanceled){
				return false;
			}
			
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
			// Connect and read each time out after 10 s, so a stalled server ends as a failure
			// through the IOException path.
			urlConnection.setConnectTimeout(DEFAULT_TIMEOUT);
			urlConnection.setReadTimeout(DEFAULT_TIMEOUT);
			
			in = new BufferedInputStream(urlConnection.getInputStream(),
					IO_BUFFER_SIZE);
			out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);

			int len = urlConnection.getContentLength();
			byte[] b = new byte[2048];
			int temp = 0;
			int total = 0;
			int percent = 0;
			while ((total = in.read(b)) != -1){
				out.write(b, 0, total);
				//数据读取
				temp += total;
				//计算进度
				percent = (int) (temp * 100L / len);
				proxy.onProgress(percent);
				Logging.d(String.format("upgrade down progress to %d,%d,%d", percent,temp,len));
				
				data = proxy.getUpgradeData(this);
				if(data.userCanceled){
					return false;
				}
			}
			// Returns true only when the stream reached its end with no cancellation and no I/O
			// error.
			return true;
		} catch (final IOException e) {
			Logging.w("",e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
				}
			}
		}
		// Reached only after an IOException has been logged.
		return false;
	}

	/**
	 * 检测新版本详细信息 从服务端获取新版本下载地址
	 */
	private void onCheck() {
		Logging.i("start check new version detail.");
		UpgradeStatusProxy proxy = UpgradeStatusProxy.Factory.getInstance();

		// Status 1 marks a check in progress, and each return below replaces it.
		proxy.setStatus(1);
		String oldVersion;
		try {
			oldVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logging.w("failed to load version code.", e);
			proxy.setStatus(5);
			return;
		}
		
		NewVersionResult result = null;
		String newVersion = null;
		try {
			result = MessagingControllerImpl.getInstance(this).fetchNewVersion(DEFAULT_DEVICE);
			// The fetched result is stored before the version comparison, so it is recorded even
			// when no upgrade follows.
			proxy.setNewVersionInfo(this,result.getValue());
			newVersion = result.getValue().version;
			proxy.setNewVersion(newVersion);
			if (newVersion == null) {
				proxy.setStatus(2);
				return;
			}
			// This is a plain string comparison, so any difference from the installed versionName
			// continues to the upgrade-info request. "2.0" against "2.0" stops with status 2.
			if (oldVersion.equals(newVersion)) {
				proxy.setStatus(2);
				return;
			}
		} catch (MessagingException e) {
			Logging.w("failed to fetch new version detail.", e);
			proxy.setStatus(5);
			return;
		} catch (Exception e) {
			Logging.w("failed to fetch new version detail.", e);
			proxy.setStatus(5);
			return;
		}

		UpgradeInfoResult upgradeResult;
		try {
			upgradeResult = MessagingControllerImpl.getInstance(this).fetchUpgradeInfo(DEFAULT_DEVICE, oldVersion);
		} catch (MessagingException e) {
			Logging.w("failed to fetch upgrade info.", e);
			proxy.setStatus(5);
			return;
		}

		UpgradeInfo info = upgradeResult.getValue();
		if (!check(info)) {
			proxy.setStatus(2);
			return;
		}

		UpgradeData data = proxy.getUpgradeData(this);
		if(data == null){
			data = new UpgradeData();
		}
		// A different version string resets the record: it clears userCanceled and points
		// downFilePath at, for example, "2.1.apk" in the external files directory. For the same
		// version, the saved record is kept, including an earlier cancel.
		if (!newVersion.equals(data.version)) {// 检测到新版本
			data.version = newVersion;
			data.prompt = info.prompt;
			data.url = info.upgradeURL;
			data.userCanceled = false;
			File file = new File(FileUtils.getExternalFileDir(this),newVersion + ".apk");
			data.downFilePath = file.getAbsolutePath();
			proxy.saveUpgradeData(this, data);
		}
		
		String upgradeState = info.upgradeState;
		// upgradeState "1" gives status 4, or 6 if the user cancelled this version. "2" gives
		// status 3, which blocks Back in UpgradeActivity. Anything else, including null, gives
		// status 2.
		if("1".equals(upgradeState)){
			if(data.userCanceled){ // 用户在下载新版本时点击取消按钮
				proxy.setStatus(6);
			}else{ // 将要下载新版本
				proxy.setStatus(4);
			}
		}else if("2".equals(upgradeState)){// 强制更新
			proxy.setStatus(3);
		}else{
			// 不更新
			proxy.setStatus(2);
		}
		Logging.i("end check new version detail.");
	}

	/**
	 * 检测新的版本信息
	 * 
	 * @param info
	 */
	private boolean check(UpgradeInfo info) {
		// An upgrade needs a non-null info with a non-empty URL; otherwise onCheck reports status
		// 2, as if no upgrade existed.
		if (info == null) {
			return false;
		}

		if (TextUtils.isEmpty(info.upgradeURL)) {
			return false;
		}
		return true;
	}
}
