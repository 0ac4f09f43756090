/*
 * A second XMPP client for IM tests, acting as another seeded user against the local server. The
 * constructor connects on port 5222 without TLS. It logs in with a paic:iq:login IQ whose token is
 * the SHA-1 of the user id, a fixed random number, the time and the secret from the seed file. It
 * then starts collecting Message packets and goes available. Static helpers put the process-wide
 * IM state back to a fresh start and drive the app side: sign in, open a chat, wait for a view.
 * Instance methods send messages with the properties the app reads, and move files through the IM
 * file service with a token from a paic:iq:requesttoken IQ.
 */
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

import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.smack.packet.PAAuthentication;
import com.garnonia.smack.packet.PAMessage;
import com.google.gson.JsonParser;

/**
 * The other side of a chat in a test: a plain Smack connection of a seeded user, logged in as the app logs in
 * (paic:iq:login with a token made as the backend's getIMtoken.do makes it).
 */
public class ImParty {

    /**
     * Domain of every jid built here, and the address of the login and token IQs.
     */
    static final String DOMAIN = "im.mo.local";

    final String umId;
    public final XMPPConnection connection;
    /**
     * Created only after login succeeds, so messages that arrived before then are never seen by
     * next.
     */
    final PacketCollector messages;

    public ImParty(String umId) throws Exception {
        this.umId = umId;
        // The servers must be listening before connect is called.
        servers.Servers.ensureStarted();
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        connection = new XMPPConnection(config);
        connection.connect();
        // The seed path is relative to the working directory the tests run in.
        String secret = JsonParser.parseReader(new FileReader("stubs/backend-seed.json")).getAsJsonObject()
                .get("imSecret").getAsString();
        // The same instant goes into both the datetime parameter and the token, so the two must
        // agree.
        long now = System.currentTimeMillis();
        PAAuthentication auth = new PAAuthentication();
        auth.setQueryType("query");
        auth.setNameSpace("paic:iq:login");
        auth.setTo(DOMAIN);
        auth.putParam("um", umId);
        auth.putParam("datetime", now);
        auth.putParam("rn", "4711");
        // Hashes "um:4711:now:secret"; the 4711 here must match the rn parameter above.
        auth.putParam("token", sha1Hex(umId + ":4711:" + now + ":" + secret));
        auth.putParam("resource", "test");
        // Any reply type other than RESULT ends construction with an exception.
        if (connection.login(auth).getType() != IQ.Type.RESULT) {
            throw new IllegalStateException("login of " + umId + " refused");
        }
        messages = connection.createPacketCollector(new PacketTypeFilter(Message.class));
        // Presence is sent last, after the collector is in place.
        connection.sendPacket(new Presence(Presence.Type.available));
    }

    /**
     * Statics outlive a test (one JVM, one sandbox) while the application is new: the IM singletons, which hold
     * the application and the connection, are dropped as a new process would have them.
     */
    public static void freshProcess() throws Exception {
        // reset hands back the old manager after clearing the field, so it can still be
        // disconnected; it is null when no manager was ever created.
        com.garnonia.mo.im.common.ImManager im = (com.garnonia.mo.im.common.ImManager) reset(
                com.garnonia.mo.im.common.ImManagerFatory.class, "imManager");
        if (im != null) {
            im.disconnect();
        }
        reset(ImController.class, "me");
        reset(com.garnonia.mo.client.NotificationController.class, "sInstance");
        // The status proxy singleton itself is kept; only its status and jid go back to 0 and
        // null.
        ImStatusProxy.Factory.getInstance().setStatus(0);
        ImStatusProxy.Factory.getInstance().setJid(null);
        // the sign-in services of earlier tests were never destroyed: their loops end as with the process
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof android.os.HandlerThread && "LoginServiceHandler".equals(t.getName())) {
                ((android.os.HandlerThread) t).quit();
            }
        }
    }

    /**
     * Reflectively nulls a static field and returns its previous value; a field that no longer
     * exists under that name throws NoSuchFieldException.
     */
    private static Object reset(Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }

    public static AppDriver signedIn(String um, String password) {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, um, password);
        // Waits up to 20 × 0.5 = 10 s for the IM login to report success, then one more second.
        // Nothing fails here if success never comes; callers assert on it.
        for (int i = 0; i < 20 && ImStatusProxy.Factory.getInstance().getStatus() != ImStatusProxy.STATUS_LOGIN_SUCCESSFUL; i++) {
            app.settle(0.5);
        }
        app.settle(1);
        return app;
    }

    /** Opens the chat with a friend from the Contacts tab. */
    public static void openChat(AppDriver app, String friend) throws Exception {
        app.act("tap Contacts");
        seen(app, friend);
        app.act("tap " + friend);
        app.act("tap Send message");
        seen(app, "chat_text_edit");
    }

    /** The view once it shows (within 5 s). */
    public static android.view.View seen(AppDriver app, String what) {
        // Up to 10 rounds of 0.5 s; on failure the message includes a dump of the current screen.
        for (int i = 0; i < 10 && app.find(what) == null; i++) {
            app.settle(0.5);
        }
        assertNotNull("no " + what + " on\n" + app.screen(), app.find(what));
        return app.find(what);
    }

    public static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    static String sha1Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Two lowercase hex digits per byte, 40 characters in all; b & 0xff turns a negative byte
        // such as -1 into 255, giving "ff" and not "ffffffff".
        for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String jid(String umId) {
        // The user id is lowercased, so "ABC" gives "abc@" + DOMAIN.
        return umId.toLowerCase() + "@" + DOMAIN;
    }

    /** Sends a text message as the app writes one; returns its id. */
    public String send(String toUmId, String text) {
        return send(toUmId, text, 0, 0);
    }

    /** Sends a message of a content type (0 text, 1 picture URL, 2 voice URL with its seconds). */
    public String send(String toUmId, String content, int contentType, long totalTime) {
        PAMessage m = new PAMessage();
        m.setType(Message.Type.chat);
        m.setTo(jid(toUmId));
        m.setBody(content);
        // The packet id doubles as msgId, which is what send returns and what next requires to be
        // present.
        m.setProperty("msgId", m.getPacketID());
        m.setProperty("msgProto", "send");
        m.setProperty("createCST", System.currentTimeMillis());
        m.setProperty("msgFrom", jid(umId));
        m.setProperty("msgTo", jid(toUmId));
        m.setProperty("contentType", contentType);
        m.setProperty("totalTime", totalTime);
        m.setProperty("msgType", "0");
        connection.sendPacket(m);
        return m.getPacketID();
    }

    /** Uploads a file to the IM file service as the app does (token from paic:iq:requesttoken); its download URL. */
    public String upload(byte[] data, String fileType) throws Exception {
        String[] t = fileToken();
        // nanoTime makes the boundary different on every call.
        String boundary = "----party" + System.nanoTime();
        // Etc is used as a prefix with uploadFileServlet appended directly, so it has to end with
        // a slash.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(t[0] + "uploadFileServlet?filetype="
                + fileType + "&jid=" + jid(umId) + "&token=" + t[1] + "&timestamp=" + t[2] + "&rnum=" + t[3]).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        java.io.OutputStream out = c.getOutputStream();
        // A single form part named file with CRLF line ends; the closing boundary ends with two
        // dashes.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n\r\n").getBytes("UTF-8"));
        out.write(data);
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        String answer = new String(readAll(c.getInputStream()), "UTF-8");
        // The service's JSON reply has to carry a downurl field.
        return JsonParser.parseString(answer).getAsJsonObject().get("downurl").getAsString();
    }

    /** A file from the IM file service, fetched with this party's token as the app does. */
    public byte[] download(String url) throws Exception {
        String[] t = fileToken();
        // The token fields are appended with &, so the given URL must already contain a query
        // string.
        return readAll(new java.net.URL(url + "&token=" + t[1] + "&timestamp=" + t[2] + "&rnum=" + t[3]).openStream());
    }

    /** Etc, Token, Timestamp, Rnum of paic:iq:requesttoken. */
    private String[] fileToken() throws Exception {
        com.garnonia.smack.packet.PAIQ q = new com.garnonia.smack.packet.PAIQ();
        q.setType(IQ.Type.GET);
        q.setQueryType("ReqToken");
        q.setNameSpace("paic:iq:requesttoken");
        q.setTo(DOMAIN);
        q.putParam("provider", "pingan");
        q.putParam("OpType", "0");
        // Registered on every call so the ReqToken reply is parsed into a PAIQ; registering again
        // replaces the same entry.
        org.jivesoftware.smack.provider.ProviderManager.getInstance().addIQProvider("ReqToken", "paic:iq:requesttoken",
                com.garnonia.smack.packet.PAIQProvider.getInstance());
        // The collector is created before sending, so the reply cannot arrive unseen.
        PacketCollector c = connection.createPacketCollector(new org.jivesoftware.smack.filter.PacketIDFilter(q.getPacketID()));
        connection.sendPacket(q);
        // Waits at most 5 s for the reply with this packet id.
        com.garnonia.smack.packet.PAIQ r = (com.garnonia.smack.packet.PAIQ) c.nextResult(5000);
        c.cancel();
        return new String[] {r.getValue("Etc"), r.getValue("Token"), r.getValue("Timestamp"), r.getValue("Rnum")};
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // read returns -1 at the end of the stream; asked for up to 8192 bytes it never returns 0,
        // so > 0 ends the loop only there.
        for (int n; (n = in.read(b)) > 0;) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The next chat message (acks and receipts skipped), or null after the wait. */
    public PAMessage next(long millis) {
        // The deadline is fixed once, and each wait gets only the time left, so skipped packets
        // never stretch the total wait past millis.
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            Packet p = messages.nextResult(left);
            // Skips anything that is not a chat PAMessage carrying a msgId.
            if (p instanceof PAMessage && ((PAMessage) p).getType() == Message.Type.chat
                    && p.getProperty("msgId") != null) {
                return (PAMessage) p;
            }
        }
        return null;
    }

    public void close() {
        connection.disconnect();
    }
}
