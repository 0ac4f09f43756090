/*
 * Shows a message's download state as a progress spinner or a retry icon, and starts the download
 * again when the retry icon is tapped. The message travels through setTag, which also copies the
 * tag onto the retry icon so onClick can read it back.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

public class ChatMessageDownloadStatusView extends LinearLayout implements View.OnClickListener {
	
	private ProgressBar downloadingView;
	private ImageView downloadFailView;

	public ChatMessageDownloadStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		downloadingView = (ProgressBar) findViewById(R.id.downloading);
		downloadFailView = (ImageView) findViewById(R.id.download_fail);
		
		downloadFailView.setOnClickListener(this);
	}
	

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		// downloadFailView is set in onFinishInflate, so setTag must not be called on this view
		// before inflation finishes.
		downloadFailView.setTag(tag);
	}

	public void setStatus(int status){
		// Statuses 0, 2 and 4 show only the retry icon, 1 shows only the spinner, and any other
		// value hides both.
		if (status == 4 || 
				status == 2 || 
				status == 0) {
			UiUtilities.setVisibilitySafe(downloadFailView, View.VISIBLE);
			UiUtilities.setVisibilitySafe(downloadingView, View.GONE);
		} else if (status == 1) {
			UiUtilities.setVisibilitySafe(downloadFailView, View.GONE);
			UiUtilities.setVisibilitySafe(downloadingView, View.VISIBLE);
		} else {
			UiUtilities.setVisibilitySafe(downloadFailView, View.GONE);
			UiUtilities.setVisibilitySafe(downloadingView, View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag must be a MoMessage or null; with null the tap does nothing.
		final MoMessage msg = (MoMessage) v.getTag();
		if (msg!= null) {
			final Context context = v.getContext();
			// The download runs through MoAsyncTask off the click handler; this view is not
			// changed here and shows a new state only when setStatus is called again.
			MoAsyncTask.runAsyncParallel(new Runnable() {
				
				@Override
				public void run() {
					ImController.getInstance(context).downloadFile(msg.getAccountId(), msg);
				}
			});
		}
	}

}
