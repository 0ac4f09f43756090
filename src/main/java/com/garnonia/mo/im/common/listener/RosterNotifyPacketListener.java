/*
 * Reports roster-change notifications to the ImManager listener, passing the JID carried in the
 * IQ's message child.
 */
package com.garnonia.mo.im.common.listener;

import com.garnonia.mo.client.im.PacketParser;
import com.garnonia.mo.im.common.ImManager;
import com.garnonia.smack.PAParamItem;
import com.garnonia.smack.packet.PAIQ;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

public class RosterNotifyPacketListener implements PacketListener, PacketFilter {

	private ImManager im;

	public RosterNotifyPacketListener(ImManager mgr) {
		this.im = mgr;
	}

	@Override
	public boolean accept(Packet packet) {
		return packet != null && PacketParser.isRosterNotify(packet);
	}

	@Override
	public void processPacket(Packet packet) {
		PAIQ iq = (PAIQ) packet;
		// A missing message child or a null value ends processing with no callback, so
		// onRosterNotify only ever receives a non-null JID.
		PAParamItem item = iq.getChild("message");
		if (item != null) {
			String jid = item.getValue();
			if (jid != null) {
				im.getListener().onRosterNotify(jid);
			}
		}
	}
}
