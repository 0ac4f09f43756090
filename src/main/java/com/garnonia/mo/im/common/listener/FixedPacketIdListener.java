/*
 * Routes server replies to fixed-ID requests to the matching ImManager listener callback. accept
 * admits only packets whose ID is in a preset set. processPacket then acts only on PAIQ results
 * and picks the callback by the ID. Because the IDs are fixed strings, all outstanding requests of
 * one kind share an ID, and their replies reach the same callback.
 */
package com.garnonia.mo.im.common.listener;

import com.garnonia.mo.im.common.ImManager;
import com.garnonia.smack.packet.PAIQ;

import java.util.HashSet;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class FixedPacketIdListener implements PacketListener, PacketFilter {

	/**
	 * These eight IDs must match both the IDs that senders set and the branches in processPacket;
	 * an ID added here without a branch is accepted and then ignored.
	 */
	private HashSet<String> ids = new HashSet<String>();
	private ImManager im;

	public FixedPacketIdListener(ImManager mgr) {
		this.im = mgr;
		ids.add("FETCH_GROUPS");
		ids.add("FETCH_GROUP_DETAIL");
		ids.add("FETCH_FRIENDS");
		ids.add("FETCH_USER_DETAIL");
		ids.add("FETCH_ADD_FROM_USER_DETAIL");
		ids.add("FETCH_ADD_BOTH_USER_DETAIL");
		ids.add("FETCH_UPLOAD_TOKEN");
		ids.add("FETCH_MY_DETAIL");
	}

	@Override
	public boolean accept(Packet packet) {
		return packet != null && packet.getPacketID() != null && ids.contains(packet.getPacketID());
	}

	@Override
	public void processPacket(Packet packet) {
		if (packet != null && packet instanceof PAIQ) {
			PAIQ iq = (PAIQ) packet;
			// Replies of any other type, such as error, fall through with no callback.
			if (IQ.Type.RESULT.equals(iq.getType())) {
				String packetId = packet.getPacketID();
				if ("FETCH_FRIENDS".equals(packetId)) { // 拉取好友
					im.getListener().onFriendsQueryResult(packet);

				} else if ("FETCH_GROUP_DETAIL".equals(packetId)) { // 拉取群成员
					im.getListener().onGroupMemberQueryResult(packet);

				} else if ("FETCH_GROUPS".equals(packetId)) { // 拉取群
					im.getListener().onGroupsQueryResult(packet);

				} else if ("FETCH_MY_DETAIL".equals(packetId)) {
					im.getListener().onFetchMyDetailResult(packet);

				} else if ("FETCH_USER_DETAIL".equals(packetId)) {
					im.getListener().onFetchUserDetailResult(packet);

				} else if ("FETCH_ADD_FROM_USER_DETAIL".equals(packetId)) {
					im.getListener().onFetchAddFromUserDetailResult(packet);

				} else if ("FETCH_ADD_BOTH_USER_DETAIL".equals(packetId)) {
					im.getListener().onFetchAddBothUserDetailResult(packet);

				} else if ("FETCH_UPLOAD_TOKEN".equals(packetId)) {
					// The upload-token reply is converted by the ImManager's adapter before
					// delivery, while the other branches pass the raw packet.
					im.getListener().onFetchUploadToken(im.getAdapter().changeUploadToken(iq));
				}
			}
		}
	}
}
