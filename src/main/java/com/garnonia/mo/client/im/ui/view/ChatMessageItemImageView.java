/*
 * Chat row that shows one message's image and opens ImageDetailActivity on tap with the message's
 * image list. onFinishInflate must run before setViewStatus, since it finds the image view that
 * binding fills.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.ui.ChatFragment.UiMessage;
import com.garnonia.mo.client.im.ui.image.ImageDetailActivity;
import com.garnonia.mo.client.view.LoadCacheImageView;

public class ChatMessageItemImageView extends FrameLayout implements
		ChatMessageItem, OnClickListener {

	private LoadCacheImageView imageView;

	public ChatMessageItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		imageView = (LoadCacheImageView) findViewById(R.id.item_image);
		// The whole row is the click target, so onClick receives this view and reads the UiMessage
		// from its tag.
		setOnClickListener(this);
	}

	@Override
	public void setCallback(Callback callback) {
	}

	@Override
	public int getViewType() {
		return 1;
	}
	
	
	@Override
	public boolean isShowBackground() {
		return true;
	}

	@Override
	public boolean isShowHeadIcon() {
		return true;
	}

	@Override
	public boolean isShowCenterInLayout() {
		return false;
	}

	@Override
	public void setViewStatus(UiMessage newMsg) {
		// A null message leaves the previously loaded image in place.
		if (newMsg != null) {
			imageView.loadImage(newMsg.imageData);
		}
	}

	@Override
	public void onClick(View v) {
		UiMessage ui = (UiMessage) v.getTag();
		if (ui != null) {
			// Without a tag or with a null or empty imageDatas list the tap does nothing;
			// imageDataIndex is passed along with the list.
			if (ui.imageDatas != null && !ui.imageDatas.isEmpty()) {
				ImageDetailActivity.actionStart(getContext(), ui.imageDatas,
						ui.imageDataIndex);
			}
		}
	}

}
