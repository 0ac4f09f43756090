/*
 * Turns notify messages into NotifyMessage objects for the ImManager listener. processPacket reads
 * the sender and recipient through the JID manipulator. It takes the other fields from the notify
 * extension in the paic:msg:note namespace and converts createcst with change2Long.
 */
package com.garnonia.mo.im.common.listener;

import android.text.TextUtils;

import com.garnonia.mo.client.im.PacketParser;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.ImManager;
import com.garnonia.mo.im.common.entity.NotifyMessage;
import com.garnonia.smack.packet.PAMessage;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Packet;

public class NotifyPacketListener implements PacketListener, PacketFilter {

	private ImManager im;

	public NotifyPacketListener(ImManager mgr) {
		this.im = mgr;
	}

	@Override
	public boolean accept(Packet packet) {
		return PacketParser.isNofityMessage(packet);
	}

	@Override
	public void processPacket(Packet packet) {
		PAMessage message = (PAMessage) packet;
		DefaultPacketExtension pe = (DefaultPacketExtension) message.getExtension("notify", "paic:msg:note");
		NotifyMessage notify = new NotifyMessage();
		notify.packetId = packet.getPacketID();
		notify.type = message.getType();
		// The sender address is split in two: its bare JID becomes groupJid and its resource part
		// becomes the nickname.
		notify.groupJid = im.getJidManipulator().getJid(message.getFrom());
		notify.nickname = im.getJidManipulator().getResource(message.getFrom());
		notify.myJid = im.getJidManipulator().getJid(message.getTo());
		notify.jid = pe.getValue("jid");
		notify.albumurl = pe.getValue("albumurl");
		notify.leaveJid = pe.getValue("leavejid");
		notify.content = pe.getValue("content");
		notify.command = pe.getValue("command");
		notify.name = pe.getValue("name");
		notify.newRoomName = pe.getValue("newroomname");
		notify.createCst = change2Long(pe.getValue("createcst"));
		im.getListener().onNotifyMessage(notify);
	}

	// 强制解析，如果成功就返回long值，如果非法就返回系统当前时间戳
	private long change2Long(String createcst) {
		// For example, "42" yields 42, while null, an empty string or "abc" all yield the current
		// time in milliseconds; for "abc" the parse exception is also logged.
		try {
			if (!TextUtils.isEmpty(createcst)) {
				return Long.parseLong(createcst);
			}
		} catch (Exception e) {
			Logging.w("", e);
		}
		return System.currentTimeMillis();
	}
}
