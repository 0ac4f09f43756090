/*
 * A bare centred text row with no background or head icon, as its three flags report; binding
 * shows the prepared content text when present and falls back to the raw message content.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garnonia.mo.client.im.ui.ChatFragment.UiMessage;

public class ChatMessageItemNoticeView extends TextView implements
		ChatMessageItem {

	public ChatMessageItemNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCallback(Callback callback) {
	}

	@Override
	public int getViewType() {
		return -1;
	}
	
	@Override
	public boolean isShowBackground() {
		return false;
	}

	@Override
	public boolean isShowHeadIcon() {
		return false;
	}

	@Override
	public boolean isShowCenterInLayout() {
		return true;
	}

	@Override
	public void setViewStatus(UiMessage newMsg) {
		if (newMsg != null) {
			// content takes priority over message.getContent(); a null UiMessage leaves the text
			// unchanged.
			if (newMsg.content != null) {
				setText(newMsg.content);
			} else {
				setText(newMsg.message.getContent());
			}
		}
	}
}
