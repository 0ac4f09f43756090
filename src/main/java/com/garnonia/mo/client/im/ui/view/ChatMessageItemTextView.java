/*
 * Chat bubble row for plain text: binding colours the text by message direction and fills it from
 * the prepared content, falling back to the message's raw content.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.ui.ChatFragment.UiMessage;

public class ChatMessageItemTextView extends FrameLayout implements
		ChatMessageItem {

	private TextView tv;

	public ChatMessageItemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		tv = (TextView) findViewById(R.id.item_text_tv);
	}

	@Override
	public int getViewType() {
		return 0;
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
	public void setViewStatus(UiMessage msg) {
		if (msg != null) {
			// Outgoing messages get white text and incoming ones the chat_send_text_message
			// colour; one of the two is set on every bind, so a rebound view never keeps the other
			// colour.
			if (msg.message.isSendMessage()) {
				tv.setTextColor(Color.WHITE);
			} else {
				tv.setTextColor(getResources().getColor(
						R.color.chat_send_text_message));
			}
			if (msg.content != null) {
				tv.setText(msg.content);
			} else {
				tv.setText(msg.message.getContent());
			}
		}
	}

	@Override
	public void setCallback(Callback callback) {
	}
}
