/*
 * Runs one FileUploadRequest on a background-priority worker thread. It checks the local file,
 * posts it as a multipart form to the formatted upload URL, and passes the response text or an
 * Event error to the request's callback. Progress is reported while the body is written, measured
 * against the file length read before sending. Every exit, including early returns and failures,
 * ends in notifyWorkStop.
 */
package com.garnonia.mo.im.common.http.upload;

import android.os.Process;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.garnonia.mo.im.common.http.CustomMultipartEntity;
import com.garnonia.mo.im.common.http.Event;
import com.garnonia.mo.im.common.http.HttpRequest;
import com.garnonia.mo.im.common.http.HttpWorkThread;
import com.garnonia.mo.im.common.http.RequestCallback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.InputStreamBody;

public class FileUploadThread extends HttpWorkThread {

	private FileUploadRequest request;
	private RequestCallback callback;
	/**
	 * File length in bytes, set in run before the request is sent and read by the progress
	 * listener as the total.
	 */
	private long totalSize;

	public FileUploadThread(FileUploadRequest request) {
		super();
		this.request = request;
		// The callback is taken once here; if it is null, progress, finish and error reports are
		// all dropped.
		this.callback = request.getCallback();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("FileUploadThread").append("[").append(getName()).append(",")
				.append(getPriority()).append("]");
		return sb.toString();
	}

	@Override
	public void run() {
		try {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			String lf = request.getFilePath();
			File localFile = new File(lf);
			if (!localFile.exists()) {
				postOnError(Event.uploadFileNotExist);
				return;
			}
			// Set before the entity is written so progress reports carry it as the total, e.g.
			// onProgress(4096, 10240) for a 10240-byte file after 4096 bytes have gone out.
			totalSize = localFile.length();
			String uploadUrl = request.getFormatedUrl();
			Log.i("Im",
					new StringBuilder().append(this).append(" ")
							.append(uploadUrl).toString());
			BufferedInputStream bis = null;
			HttpClient httpclient = null;
			BufferedReader br = null;
			InputStream stream = null;
			try {
				httpclient = getHttpClient();
				HttpPost httppost = new HttpPost(uploadUrl);

				// 需要上传的文件
				bis = new BufferedInputStream(new FileInputStream(localFile));
				// The second argument becomes the part's file name, while the form field itself is
				// always named "file".
				InputStreamBody body = new InputStreamBody(bis,
						request.getFileParamName());
				// 创建自定义的Mime多段请求内容
				CustomMultipartEntity reqEntity = new CustomMultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity
						.setProgressListener(new CustomMultipartEntity.ProgressListener() {

							@Override
							public void writed(long writtenBytes) {
								if (callback != null) {
									callback.onProgress(writtenBytes,
											totalSize);
								}
							}
						});
				reqEntity.addPart("file", body);
				httppost.setEntity(reqEntity);

				// 发送请求
				HttpResponse response;
				if (!(httpclient instanceof HttpClient)) {
					response = httpclient.execute(httppost);
				}else {
					response = NBSInstrumentation.execute(httpclient, httppost);
				}
				if (null == response) {
					return;
				}
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {// 请求成功
					stream = response.getEntity().getContent();
					if (null == stream) {
						postOnError(Event.noContentReturn);
					}
					br = new BufferedReader(new InputStreamReader(stream));
					StringBuilder sb = new StringBuilder();
					String s = null;
					// readLine drops line endings, so a reply of "a\nb" reaches onFinish as "ab".
					while ((s = br.readLine()) != null) {
						sb.append(s);
					}
					postOnFinish(sb.toString());
				} else {
					postOnError(Event.responseNotOK);
				}
			} catch (IOException e) {
				Log.e("Im", "", e);
				postOnError(Event.ioException);
			} finally {
				closeSafely(bis);
				closeSafely(stream);
				closeSafely(br);
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}
		} catch (Throwable t) {
			// Any non-IO failure, including runtime exceptions and errors, is reported as
			// otherException.
			postOnError(Event.otherException);
		} finally {
			// Runs on every path, including the missing-file return, so the worker is always
			// marked stopped.
			notifyWorkStop();
		}
	}

	/**
	 * Close failures are ignored, so one failed close does not keep the remaining resources from
	 * being closed.
	 */
	private void closeSafely(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private void postOnFinish(String body) {
		if (callback != null) {
			callback.onFinish(request, body);
		}
	}

	private void postOnError(Event e) {
		if (callback != null) {
			callback.onError(request, e);
		}
	}

	@Override
	public HttpRequest getRequest() {
		return request;
	}

}
