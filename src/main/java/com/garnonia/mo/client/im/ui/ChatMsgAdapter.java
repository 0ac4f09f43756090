/*
 * Feeds chat messages to a list view. The fragment pushes a list through setData, which refreshes
 * the view, and each row is a ChatMessageView bound to one message and wired to the fragment for
 * callbacks.
 */
package com.garnonia.mo.client.im.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.ui.view.ChatMessageView;

import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {
	private ChatFragment fragment;
	private LayoutInflater inflater;
	private List<ChatFragment.UiMessage> datas;

	public ChatMsgAdapter(ChatFragment _fragment) { 
		fragment = _fragment;
		inflater = _fragment.getActivity().getLayoutInflater();
	}

	/**
	 * Keeps the given list by reference, without copying it.
	 */
	public void setData(List<ChatFragment.UiMessage> msgList) {
		datas = msgList;
		notifyDataSetChanged();
	}

	public List<ChatFragment.UiMessage> getData() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list yields a null item here and id -1 in getItemId.
		if (datas == null || datas.isEmpty()) {
			return null;
		}
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (datas == null || datas.isEmpty()) {
			return -1L;
		}
		return datas.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessageView view = null;
		// Recycled rows already carry the fragment callback, so only newly inflated rows set it.
		if (convertView == null) {
			view = (ChatMessageView) inflater.inflate(R.layout.chat_content_item, parent, false);
			view.setCallback(fragment);
		} else {
			view = (ChatMessageView) convertView;
		}
		ChatFragment.UiMessage message = datas.get(position);
		view.setMessage(message);
		return view;
	}
}
