/*
 * Watches for error-notify IQ packets and tells the ImManager listener the user was kicked when
 * the error carries code 409.
 */
package com.garnonia.mo.im.common.listener;

import com.garnonia.mo.client.im.PacketParser;
import com.garnonia.mo.im.common.ImManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class ErrorNotifyPacketListener implements PacketListener, PacketFilter {

	private ImManager im;

	public ErrorNotifyPacketListener(ImManager mgr) {
		this.im = mgr;
	}

	@Override
	public boolean accept(Packet packet) {
		return packet != null && PacketParser.isErrorNotify(packet);
	}

	@Override
	public void processPacket(Packet packet) {
		IQ iq = (IQ)packet;
		XMPPError e = iq.getError();
		// Only code 409 triggers onKicked; the filter accepts packets with any other error code,
		// but they are then ignored.
		if(e.getCode() == 409){
			im.getListener().onKicked();
		}
	}
}
