/*
 * Saves the outcome of an attachment download on its message row. On finish it stores the output
 * path and a success status; on error it changes only the status, to failed. Subclasses use the
 * same context and message through the protected fields.
 */
package com.garnonia.mo.client.im;

import android.content.Context;

import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.im.common.http.Event;
import com.garnonia.mo.im.common.http.HttpRequest;
import com.garnonia.mo.im.common.http.RequestCallback;

/**
 * 消息附件下载的默认回调：成功时记录本地路径并置为下载成功，失败时置为下载失败
 */
public class DefaultRequestCallback extends RequestCallback.SimpleRequestCallback {

	protected Context context;
	protected MoMessage moMessage;

	public DefaultRequestCallback(Context context, MoMessage moMessage) {
		this.context = context.getApplicationContext();
		this.moMessage = moMessage;
	}

	@Override
	public void onFinish(HttpRequest request, String outputFilePath) {
		// The path is set before the save, so the stored row points at the file in the same write.
		moMessage.setLocalPath(outputFilePath);
		moMessage.setDownloadStatus(MoMessage.DOWNLOAD_STATUS_SUCCESSFUL);
		moMessage.save(context);
	}

	@Override
	public void onError(HttpRequest request, Event e) {
		moMessage.setDownloadStatus(MoMessage.DOWNLOAD_STATUS_FAILED);
		moMessage.save(context);
	}
}
