/*
 * Chat row for a shared location: binding shows an optional title and the tip text, and a tap
 * starts LocationLookActivity with the location and a display name. For outgoing messages the name
 * comes from myContact. For incoming group messages it comes from toMember, and for other incoming
 * messages from toContact. The row itself is the click target, and the UiMessage is read from its
 * tag.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.ui.ChatFragment.UiMessage;
import com.garnonia.mo.client.im.ui.map.LocationLookActivity;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.im.common.entity.Location;

public class ChatMessageItemLocationView extends LinearLayout implements
		ChatMessageItem, OnClickListener {

	private TextView titleView;
	private TextView tipView;
	
	public ChatMessageItemLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		tipView = (TextView) findViewById(R.id.location_tip);
		titleView = (TextView) findViewById(R.id.location_title);
        setOnClickListener(this);
	}

	@Override
	public void setCallback(Callback callback) {
	}

	@Override
	public void setViewStatus(UiMessage newMsg) {
		if (newMsg != null) {
			Location location = newMsg.location;
			if (location != null) {
				//title有可能为空
				if (TextUtils.isEmpty(newMsg.locationTitle)) {
					titleView.setText(null);
					UiUtilities.setVisibilitySafe(titleView, View.GONE);
				} else {
					titleView.setText(newMsg.locationTitle);
					UiUtilities.setVisibilitySafe(titleView, View.VISIBLE);
				}
				tipView.setText(newMsg.locationTip);
			} else {
				// Without a Location the title is always hidden and only the tip is shown.
				titleView.setText(null);
				UiUtilities.setVisibilitySafe(titleView, View.GONE);
				tipView.setText(newMsg.locationTip);
			}
		}
	}
	

	@Override
	public int getViewType() {
		return 4;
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
	public boolean isShowBackground() {
		return true;
	}

	@Override
	public void onClick(View v) {
		UiMessage uiMessage = (UiMessage) v.getTag();
		// Taps are ignored when the row has no tag, no location or no underlying MoMessage.
		if (uiMessage != null && uiMessage.location != null) {
			MoMessage message = uiMessage.message;
			if (message != null) {
				// Stays empty when an incoming group message has no toMember.
				String nickName = "";
				if (message.isSendMessage()) {
					nickName = uiMessage.myContact.getDisplayName();
				} else {
					//如果是群消息，需要从群成员获取
					if (uiMessage.toGroup != null) {
						if (uiMessage.toMember != null) {
							nickName = uiMessage.toMember.getNickName();
						}
					} else {
						nickName = uiMessage.toContact.getDisplayName();
					}
				}
				LocationLookActivity.actionStart(getContext(), uiMessage.location, nickName);
			}
		}
	}

}
