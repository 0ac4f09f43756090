/*
 * Passes incoming one-to-one chat messages, except receipts, to the ImManager listener's
 * onChatMessage.
 */
package com.garnonia.mo.im.common.listener;

import com.garnonia.mo.client.im.PacketParser;
import com.garnonia.mo.im.common.ImManager;
import com.garnonia.smack.packet.PAMessage;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

public class ChatPacketListener implements PacketListener, PacketFilter {

	private ImManager im;

	public ChatPacketListener(ImManager mgr) {
		this.im = mgr;
	}

	@Override
	public boolean accept(Packet packet) {
		return PacketParser.isChatMessage(packet) && !PacketParser.isReciptMessage(packet);
	}

	@Override
	public void processPacket(Packet packet) {
		// accept is the only guard here; the PAMessage cast relies on PacketParser.isChatMessage
		// matching only message packets.
		im.getListener().onChatMessage((PAMessage) packet);
	}
}
