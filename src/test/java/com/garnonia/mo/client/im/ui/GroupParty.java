package com.garnonia.mo.client.im.ui;

import java.io.FileReader;
import java.security.MessageDigest;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import com.garnonia.smack.packet.PAAuthentication;
import com.garnonia.smack.packet.PAMessage;
import com.google.gson.JsonParser;

/**
 * A member of a group in a test: a plain Smack connection of a seeded user, logged in as the app logs in
 * (paic:iq:login with a token made as the backend's getIMtoken.do makes it). It sees what the room sends it.
 */
public class GroupParty {

    public final XMPPConnection connection;
    private final PacketCollector messages;
    private final String umId;

    public GroupParty(String umId) throws Exception {
        this.umId = umId;
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        connection = new XMPPConnection(config);
        connection.connect();
        String secret = JsonParser.parseReader(new FileReader("stubs/backend-seed.json")).getAsJsonObject()
                .get("imSecret").getAsString();
        long now = System.currentTimeMillis();
        PAAuthentication auth = new PAAuthentication();
        auth.setQueryType("query");
        auth.setNameSpace("paic:iq:login");
        auth.setTo("im.mo.local");
        auth.putParam("um", umId);
        auth.putParam("datetime", now);
        auth.putParam("rn", "4711");
        StringBuilder token = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest((umId + ":4711:" + now + ":" + secret).getBytes("UTF-8"))) {
            token.append(String.format("%02x", b & 0xff));
        }
        auth.putParam("token", token.toString());
        auth.putParam("resource", "test");
        if (connection.login(auth).getType() != IQ.Type.RESULT) {
            throw new IllegalStateException("login of " + umId + " refused");
        }
        messages = connection.createPacketCollector(new PacketTypeFilter(Message.class));
        connection.sendPacket(new Presence(Presence.Type.available));
    }

    /** Sends a text to the room as the app writes one. */
    public void say(String room, String text) {
        PAMessage m = new PAMessage();
        m.setType(Message.Type.groupchat);
        m.setTo(room);
        m.setBody(text);
        m.setProperty("msgId", m.getPacketID());
        m.setProperty("msgProto", "send");
        m.setProperty("createCST", System.currentTimeMillis());
        m.setProperty("msgFrom", umId.toLowerCase() + "@im.mo.local");
        m.setProperty("msgTo", room);
        m.setProperty("contentType", 0);
        m.setProperty("msgType", "1");
        connection.sendPacket(m);
    }

    /** Waits for a room line ("room/nick: text" or "room/nick: notice COMMAND"); false if it never comes. */
    public boolean await(String line, long millis) {
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            Packet p = messages.nextResult(left);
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

    public void close() {
        connection.disconnect();
    }
}
