/*
 * Contract for chat-list row views: each binds a UiMessage, reports a view-type constant, and
 * tells its host whether to draw background, head icon or centring.
 */
package com.garnonia.mo.client.im.ui.view;

import com.garnonia.mo.client.im.ui.ChatFragment.UiMessage;
import com.garnonia.mo.client.im.ui.RecordPlayController;

public interface ChatMessageItem {
	void setCallback(Callback callback);
	void setViewStatus(UiMessage newMsg);
	int getViewType();
	boolean isShowBackground();//需要展示背景
	boolean isShowHeadIcon();
	boolean isShowCenterInLayout();
	
	/**
	 * Supplies the RecordPlayController to views that play audio.
	 */
	public static interface Callback{
		RecordPlayController getRecordPlayController();
	}
}
