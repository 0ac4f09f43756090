package com.garnonia.mo.client.im.ui;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.packet.MUCInitialPresence;
import org.jivesoftware.smackx.packet.MUCOwner;
import org.jivesoftware.smackx.packet.MUCUser;

import com.garnonia.mo.client.im.ImParty;
import com.garnonia.smack.packet.PAMessage;

/** A member of a group in a test (a plain Smack connection, see ImParty): it talks in rooms and sees what they send. */
public class GroupParty extends ImParty {

    private final PacketCollector room;
    private final String jid;

    public GroupParty(String umId) throws Exception {
        super(umId);
        jid = ImParty.jid(umId);
        room = connection.createPacketCollector(new PacketTypeFilter(Message.class));
    }

    /** Makes a group of the given name, as its first presence to a new node does, and invites a user into it. */
    public void invite(String name, String umId) {
        String room = name.toLowerCase() + "@conference." + jid.substring(jid.indexOf('@') + 1);
        Presence p = new Presence(Presence.Type.available);
        p.setTo(room + "/" + name);
        p.addExtension(new MUCInitialPresence());
        connection.sendPacket(p);
        Form form = new Form(Form.TYPE_SUBMIT);
        for (String[] v : new String[][] { { "muc#roomconfig_roomname", name }, { "muc#roomconfig_publicroom", "1" } }) {
            FormField f = new FormField(v[0]);
            f.addValue(v[1]);
            form.addField(f);
        }
        MUCOwner owner = new MUCOwner();
        owner.setTo(room);
        owner.setType(IQ.Type.SET);
        owner.addExtension(form.getDataFormToSend());
        connection.sendPacket(owner);
        MUCUser x = new MUCUser();
        MUCUser.Invite invite = new MUCUser.Invite();
        invite.setTo(ImParty.jid(umId));
        x.setInvite(invite);
        Message m = new Message(room);
        m.addExtension(x);
        connection.sendPacket(m);
    }

    /** Sends a text to the room as the app writes one. */
    public void say(String roomJid, String text) {
        PAMessage m = new PAMessage();
        m.setType(Message.Type.groupchat);
        m.setTo(roomJid);
        m.setBody(text);
        m.setProperty("msgId", m.getPacketID());
        m.setProperty("msgProto", "send");
        m.setProperty("createCST", System.currentTimeMillis());
        m.setProperty("msgFrom", jid);
        m.setProperty("msgTo", roomJid);
        m.setProperty("contentType", 0);
        m.setProperty("msgType", "1");
        connection.sendPacket(m);
    }

    /** Waits for a room line ("room/nick: text" or "room/nick: notice COMMAND"); false if it never comes. */
    public boolean await(String line, long millis) {
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            Packet p = room.nextResult(left);
            Object notice = p == null ? null : p.getExtension("notify", "paic:msg:note");
            String got = p == null ? null : notice != null
                    ? p.getFrom() + ": notice " + ((DefaultPacketExtension) notice).getValue("command")
                    : p.getProperty("msgId") != null ? p.getFrom() + ": " + ((Message) p).getBody() : null;
            if (line.equals(got)) {
                return true;
            }
        }
        return false;
    }
}
