/*
 * Message operations: createMessage builds a PAMessage from an entity Message, sendMessage returns
 * a Packet, and sendRecipt takes a packet ID and message type.
 */
package com.garnonia.mo.im.common;

import com.garnonia.mo.im.common.adapter.MessageAdapter;
import com.garnonia.mo.im.common.entity.Message;
import com.garnonia.smack.packet.PAMessage;

import org.jivesoftware.smack.packet.Packet;

public interface MessageManager {
    PAMessage createMessage(Message message);
    
    Packet sendMessage(PAMessage message);
    
    void sendRecipt(String packetId, org.jivesoftware.smack.packet.Message.Type type);
    
    MessageAdapter getAdapter();
}
