/*
 * Turns app-level Message entities into protocol messages and sends them through the shared
 * ImManager. createMessage converts through the MessageAdapter, swaps in structured bodies for
 * location and card content, and picks group or one-to-one delivery from the recipient's host.
 * sendMessage then sends it and waits for the reply, and sendRecipt reports a received message
 * back to the server.
 */
package com.garnonia.mo.im.common.impl;

import com.garnonia.mo.im.common.ImManager;
import com.garnonia.mo.im.common.MessageManager;
import com.garnonia.mo.im.common.adapter.MessageAdapter;
import com.garnonia.mo.im.common.adapter.impl.MessageAdapterImpl;
import com.garnonia.mo.im.common.entity.Location;
import com.garnonia.mo.im.common.entity.Message;
import com.garnonia.mo.im.common.entity.VCard;
import com.garnonia.smack.PAParamItem;
import com.garnonia.smack.packet.PAMessage;

import org.jivesoftware.smack.packet.Packet;

public class MessageManagerImpl implements MessageManager {

    private ImManager im;
    private MessageAdapter adapter;

    public MessageManagerImpl(ImManager im) {
        this.im = im;
        adapter = new MessageAdapterImpl();
    }

    @Override
    public MessageAdapter getAdapter() {

        return adapter;
    }

    @Override
    public PAMessage createMessage(Message msg) {
        // The adapter builds the base packet; the branches below only replace its body for
        // structured content.
        PAMessage message = adapter.change(msg);
        // 4: 位置, 5: 名片
        int contentType = msg.getMsgContentType();
        if (contentType == 4) {
            // If the content does not parse, fromXml gives null and the adapter's body is kept
            // unchanged.
            Location location = Location.fromXml(msg.getContent());
            if (location != null) {
                message.setBody(location.toItem());
            }
        } else  if (contentType == 5) {
            VCard vcard = VCard.fromXml(msg.getContent());
            if (vcard != null) {
                message.setBody(vcard.toItem());
            }
        }

        // Group chat is chosen when the recipient's server part equals the conference host, e.g.
        // "room@" plus that host; any other host is sent as one-to-one chat.
        if (im.getConferenceHost().equals(im.getJidManipulator().getServerName(msg.getTo()))) {
            message.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
        } else {
            message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
        }

        return message;
    }

    @Override
    public Packet sendMessage(PAMessage message) {
        return im.sendPacket(message, true);// 同步发送
    }

    @Override
    public void sendRecipt(String msgId, org.jivesoftware.smack.packet.Message.Type type) {
        // The receipt reuses the received message's id as its own packet id and is sent to the
        // server, not to the original sender.
        PAMessage msg = new PAMessage();
        msg.setPacketID(msgId);
        msg.setTo(im.getServerName());
        msg.setFrom(im.getJid());
        msg.setType(type);

        PAParamItem state = new PAParamItem("body");
        state.addAttribute("xmlns", "paic:msg:state");
        // State "1" with touser set to our own JID marks msgId as delivered to this user.
        state.addChild(new PAParamItem("state", "1"));
        state.addChild(new PAParamItem("touser", im.getJid()));
        state.addChild(new PAParamItem("msgID", msgId));

        msg.addBody(state);

        im.sendPacket(msg);
    }
}
