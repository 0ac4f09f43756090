/*
 * Converts in both directions between Smack Message packets and stored MoMessage entities through
 * a wrapped MessageAdapter. The inbound change builds an empty MoMessage and lets the adapter fill
 * it, while the outbound change returns whatever the adapter builds.
 */
package com.garnonia.mo.client.im.adapter;

import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.im.common.adapter.MessageAdapter;

import org.jivesoftware.smack.packet.Message;

/**
 * 消息转换
 */
public class MoMessageAdapter {

	private MessageAdapter adapter;
	public MoMessageAdapter(MessageAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * Message转成MoMessage
	 */
	public MoMessage change(Message message) {
		MoMessage moMessage = new MoMessage();
		adapter.change(message, moMessage);
		return moMessage;
	}
	
	/**
	 * 将MoMessage转成Message
	 */
	public Message change(MoMessage localMessage){
		return adapter.change(localMessage);
	}
	
}
