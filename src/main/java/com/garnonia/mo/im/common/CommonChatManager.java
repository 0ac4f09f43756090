/*
 * Declares the chat contract: it exposes a message adapter, reacts to Smack chats being created
 * locally or remotely, sends app messages using an Android context, and sends receipt packets.
 */
package com.garnonia.mo.im.common;

import android.content.Context;

import com.garnonia.mo.im.common.adapter.MessageAdapter;
import com.garnonia.mo.im.common.entity.Message;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;

public interface CommonChatManager {

	MessageAdapter getAdapter();

	void chatCreated(Chat chat, boolean createdLocally);

	void sendMessage(Context context, Message message) throws XMPPException;

	void sendRecipt(org.jivesoftware.smack.packet.Message reciptMessage);

}
