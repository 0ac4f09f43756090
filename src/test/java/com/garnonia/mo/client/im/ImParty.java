package com.garnonia.mo.client.im;

import java.io.FileReader;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import com.garnonia.smack.packet.PAAuthentication;
import com.garnonia.smack.packet.PAMessage;
import com.google.gson.JsonParser;

/**
 * The other side of a chat in a test: a plain Smack connection of a seeded user, logged in as the app logs in
 * (paic:iq:login with a token made as the backend's getIMtoken.do makes it).
 */
class ImParty {

    static final String DOMAIN = "im.mo.local";

    final String umId;
    final XMPPConnection connection;
    final PacketCollector messages;

    ImParty(String umId) throws Exception {
        this.umId = umId;
        servers.Servers.ensureStarted();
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
        auth.setTo(DOMAIN);
        auth.putParam("um", umId);
        auth.putParam("datetime", now);
        auth.putParam("rn", "4711");
        auth.putParam("token", sha1Hex(umId + ":4711:" + now + ":" + secret));
        auth.putParam("resource", "test");
        if (connection.login(auth).getType() != IQ.Type.RESULT) {
            throw new IllegalStateException("login of " + umId + " refused");
        }
        messages = connection.createPacketCollector(new PacketTypeFilter(Message.class));
        connection.sendPacket(new Presence(Presence.Type.available));
    }

    static String sha1Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String jid(String umId) {
        return umId.toLowerCase() + "@" + DOMAIN;
    }

    /** Sends a text message as the app writes one; returns its id. */
    String send(String toUmId, String text) {
        PAMessage m = new PAMessage();
        m.setType(Message.Type.chat);
        m.setTo(jid(toUmId));
        m.setBody(text);
        m.setProperty("msgId", m.getPacketID());
        m.setProperty("msgProto", "send");
        m.setProperty("createCST", System.currentTimeMillis());
        m.setProperty("msgFrom", jid(umId));
        m.setProperty("msgTo", jid(toUmId));
        m.setProperty("contentType", 0);
        m.setProperty("msgType", "0");
        connection.sendPacket(m);
        return m.getPacketID();
    }

    /** The next chat message (acks and receipts skipped), or null after the wait. */
    PAMessage next(long millis) {
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            Packet p = messages.nextResult(left);
            if (p instanceof PAMessage && ((PAMessage) p).getType() == Message.Type.chat
                    && p.getProperty("msgId") != null) {
                return (PAMessage) p;
            }
        }
        return null;
    }

    void close() {
        connection.disconnect();
    }
}
