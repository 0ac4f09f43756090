/* Replacement for the app's XMPP server, run on this machine (plain TCP, no TLS, no SASL). One small socket server
 * keeping its state in memory: users (the employees of stubs/backend-seed.json with imFlag 1, plus anyone who logs
 * in), rosters (seeded from stubs/xmpp-seed.json), offline messages and a message archive. What it speaks is what the app's
 * patched Smack sends:
 *  - the stream header without features, then the custom login IQ <query xmlns="paic:iq:login"> before any other
 *    authentication; its token must be the one the backend's getIMtoken.do issued (SHA-1 hex of
 *    umId:rn:currentTimeMillis:imSecret, imSecret read from the backend's seed file). A second login of the same
 *    user gets the older connection an IQ error 409 and ends its stream;
 *  - jabber:iq:roster get/set with roster pushes, presence broadcast and subscriptions (simplified RFC 3921 states),
 *    urn:xmpp:ping;
 *  - messages: every message the client routes gets an answer with the same id (<body xmlns="paic:msg:state">
 *    <state>0</state>...), chat messages go unchanged (properties, structured bodies) to the recipient or wait
 *    offline until its next initial presence; read receipts addressed to the server are dropped;
 *  - the paic IQs queryuser, requesttoken, edituser, messageswitch, rosterNotify (pushed to the contacts),
 *    messagequery (roamed chat history), paic:iq:roster (friend details); other paic IQs get an empty result.
 *  - requesttoken's Etc is the small HTTP file server started here (FileServer: uploadFileServlet,
 *    downloadFileServlet).
 * Multi-user chat on the conference host (rooms, their notices and paic room queries): see Muc.
 * Settings (system properties): xmpp.domain (default im.mo.local, res/xml/config_pa.xml SERVER_NAME),
 * xmpp.conference (conference.<domain>), xmpp.fileHost (127.0.0.1), xmpp.filePort (5280), backend.seed
 * (stubs/backend-seed.json), xmpp.seed (stubs/xmpp-seed.json).
 * Run alone: java -cp <classes>:<smack>:<gson> xmppserver.XmppServer [port]   (default 5222, config_pa.xml SERVER_PORT). */
package xmppserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class XmppServer {

	public static final int DEFAULT_PORT = 5222;

	private static final String NS_CLIENT = "jabber:client";
	private static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

	private static XmppServer running;

	final String domain = System.getProperty("xmpp.domain", "im.mo.local");
	final String conferenceHost = System.getProperty("xmpp.conference", "conference." + domain);
	final SecureRandom random = new SecureRandom();
	private final String imSecret;

	/** Users by lower-case user name (the node of their jid). */
	final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Authenticated connections by lower-case user name. */
	private final Map<String, List<Session>> sessions = new HashMap<String, List<Session>>();
	/** Chat messages of every user pair, oldest first, for paic:iq:messagequery. */
	private final List<Archived> archive = new ArrayList<Archived>();
	/** Upload tokens issued by paic:iq:requesttoken: token to user name. */
	final Map<String, String> uploadTokens = new HashMap<String, String>();
	/** The rooms of the conference host. */
	final Muc muc = new Muc(this);

	private ServerSocket serverSocket;
	private FileServer fileServer;
	private int idCounter;

	/** A user and its server-side state. */
	static class User {
		String username;
		/** The UM id the user logs in with; sent back as customid. */
		String uid;
		String name;
		String realName;
		String heartId;
		String albumUrl;
		String signature;
		String sex;
		String region;
		String mobilePhone;
		String userType = "0";
		/** Roster items by bare jid. */
		final Map<String, RosterItem> roster = new LinkedHashMap<String, RosterItem>();
		/** Messages (as XML) waiting for the next initial presence. */
		final List<String> offline = new ArrayList<String>();
		/** Bare jids whose subscription request waits for the next initial presence. */
		final List<String> pendingSubscribes = new ArrayList<String>();
		/** paic:iq:messageswitch states by reftype + ":" + ref; missing means on. */
		final Map<String, String> switches = new HashMap<String, String>();
	}

	static class RosterItem {
		String jid;
		String name;
		String group = "friends";
		/** none, to, from or both. */
		String subscription = "none";
		/** A subscription request of ours is pending. */
		boolean ask;
	}

	static class Archived {
		long time;
		String from;
		String to;
		Element message;
	}

	XmppServer() throws IOException {
		File seedFile = new File(System.getProperty("backend.seed", "stubs/backend-seed.json"));
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		imSecret = seed.get("imSecret").getAsString();
		Map<String, String> orgs = new HashMap<String, String>();
		for (JsonElement o : seed.getAsJsonArray("orgs")) {
			orgs.put(str(o, "code"), str(o, "name"));
		}
		for (JsonElement e : seed.getAsJsonArray("employees")) {
			// only employees with an IM account (imFlag 1)
			if (!"1".equals(str(e, "imFlag"))) {
				continue;
			}
			User u = user(str(e, "umId"));
			u.name = str(e, "umName");
			u.realName = u.name;
			u.heartId = u.uid;
			u.mobilePhone = str(e, "mobileNo");
			u.region = orgs.get(str(e, "orgCode"));
		}
		File rosterFile = new File(System.getProperty("xmpp.seed", "stubs/xmpp-seed.json"));
		if (rosterFile.exists()) {
			JsonObject rs = JsonParser.parseString(new String(Files.readAllBytes(rosterFile.toPath()),
					StandardCharsets.UTF_8)).getAsJsonObject();
			// "friends": pairs of UM ids that are friends of each other (subscription both)
			for (JsonElement pair : rs.getAsJsonArray("friends")) {
				JsonArray p = pair.getAsJsonArray();
				User a = user(p.get(0).getAsString());
				User b = user(p.get(1).getAsString());
				item(a, jid(b)).subscription = "both";
				item(b, jid(a)).subscription = "both";
			}
		}
	}

	private static String str(JsonElement o, String name) {
		JsonElement v = o.getAsJsonObject().get(name);
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}

	/** The user with this UM id or user name, created if unknown. */
	User user(String umId) {
		String username = umId.toLowerCase(Locale.ROOT);
		User u = users.get(username);
		if (u == null) {
			u = new User();
			u.username = username;
			u.uid = umId;
			users.put(username, u);
		}
		return u;
	}

	String jid(User u) {
		return u.username + "@" + domain;
	}

	/** The local user of a jid, or null. */
	User userOf(String jid) {
		if (jid == null || !domain.equals(domainOf(jid)) || jid.indexOf('@') < 0) {
			return null;
		}
		return users.get(jid.substring(0, jid.indexOf('@')).toLowerCase(Locale.ROOT));
	}

	static String bare(String jid) {
		int slash = jid.indexOf('/');
		return (slash < 0 ? jid : jid.substring(0, slash)).toLowerCase(Locale.ROOT);
	}

	static String domainOf(String jid) {
		String b = bare(jid);
		return b.substring(b.indexOf('@') + 1);
	}

	RosterItem item(User u, String jid) {
		RosterItem i = u.roster.get(jid);
		if (i == null) {
			i = new RosterItem();
			i.jid = jid;
			User c = userOf(jid);
			i.name = c == null ? null : c.name;
			u.roster.put(jid, i);
		}
		return i;
	}

	synchronized String nextId(String prefix) {
		return prefix + (++idCounter);
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	static String sha1Hex(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void log(String text) {
		System.out.println("[xmpp " + new SimpleDateFormat("HH:mm:ss").format(new Date()) + "] " + text);
		System.out.flush();
	}

	/* ---------------------------------------------------------------- server */

	public static synchronized XmppServer start(int port) throws IOException {
		if (running != null) {
			throw new IllegalStateException("xmpp server already running on port " + running.port());
		}
		final XmppServer s = new XmppServer();
		s.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		s.fileServer = FileServer.start(s, Integer.parseInt(System.getProperty("xmpp.filePort", "5280")));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				s.acceptLoop();
			}
		}, "xmpp-accept");
		accept.start();
		running = s;
		log("listening on 127.0.0.1:" + s.port() + " as " + s.domain + ", " + s.users.size() + " users");
		return s;
	}

	public static synchronized void stop() {
		if (running != null) {
			try {
				running.serverSocket.close();
			} catch (IOException ignored) {
			}
			running.fileServer.stop();
			running = null;
		}
	}

	public static synchronized XmppServer get() {
		return running;
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	/** Posts a message of a room member to the room for another server (the backend's votes); false if no member. */
	public synchronized boolean postToRoom(String room, String memberJid, String body, int contentType) {
		return muc.post(room, memberJid, body, contentType);
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						new Session(XmppServer.this, socket).run();
					}
				}, "xmpp-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					log("accept failed: " + e);
				}
			}
		}
	}

	synchronized List<Session> sessionsOf(User u) {
		List<Session> list = sessions.get(u.username);
		return list == null ? Collections.<Session>emptyList() : new ArrayList<Session>(list);
	}

	/* ---------------------------------------------------------------- a connection */

	static class Session {
		final XmppServer server;
		final Socket socket;
		private Writer writer;
		User user;
		String fullJid;
		boolean available;
		boolean initialPresenceDone;
		boolean kicked;
		Element presence;

		Session(XmppServer server, Socket socket) {
			this.server = server;
			this.socket = socket;
		}

		void run() {
			try {
				writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				XmlPullParser p = new MXParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				int ev = p.next();
				while (!(ev == XmlPullParser.START_TAG && "stream".equals(p.getName()))) {
					if (ev == XmlPullParser.END_DOCUMENT) {
						return;
					}
					ev = p.next();
				}
				send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
						+ " xmlns:stream='http://etherx.jabber.org/streams' id='" + server.randomHex(4) + "' from='"
						+ server.domain + "' version='1.0'><stream:features></stream:features>");
				while (true) {
					ev = p.next();
					if (ev == XmlPullParser.START_TAG && p.getDepth() == 2) {
						Element e = Element.read(p);
						server.handle(this, e);
					} else if ((ev == XmlPullParser.END_TAG && p.getDepth() == 1) || ev == XmlPullParser.END_DOCUMENT) {
						break;
					}
				}
			} catch (Exception e) {
				if (!socket.isClosed()) {
					log((fullJid == null ? "connection" : fullJid) + " ended: " + e);
				}
			} finally {
				server.closed(this);
				close();
			}
		}

		/** Writes raw XML; a failed write closes the connection. */
		synchronized void send(String xml) {
			if (writer == null || socket.isClosed()) {
				return;
			}
			try {
				writer.write(xml);
				writer.flush();
			} catch (IOException e) {
				close();
			}
		}

		void send(Element e) {
			send(e.toXml(NS_CLIENT));
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		/** Ends the stream a moment later, so the last stanzas are read first. */
		void endStream() {
			send("</stream:stream>");
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException ignored) {
					}
					close();
				}
			});
			t.setDaemon(true);
			t.start();
		}
	}

	synchronized void closed(Session s) {
		if (s.user == null) {
			return;
		}
		List<Session> list = sessions.get(s.user.username);
		if (list != null && list.remove(s)) {
			log(s.fullJid + " disconnected");
		}
		if (s.available && !s.kicked) {
			s.available = false;
			broadcastPresence(s, new Element("presence").attr("type", "unavailable"));
		}
	}

	/* ---------------------------------------------------------------- stanzas */

	synchronized void handle(Session s, Element e) {
		if ("iq".equals(e.name)) {
			handleIq(s, e);
		} else if (s.user == null) {
			// nothing but the login IQ before authentication
			s.endStream();
		} else if ("presence".equals(e.name)) {
			handlePresence(s, e);
		} else if ("message".equals(e.name)) {
			handleMessage(s, e);
		}
	}

	private void handleIq(Session s, Element iq) {
		String type = iq.attr("type");
		String id = iq.attr("id");
		Element q = iq.children.isEmpty() ? null : iq.children.get(0);
		if ("result".equals(type) || "error".equals(type)) {
			return;
		}
		String ns = q == null ? "" : q.ns;
		if (s.user == null) {
			if ("paic:iq:login".equals(ns)) {
				login(s, id, q);
			} else {
				error(s, iq, 401, "auth", "not-authorized");
			}
			return;
		}
		String to = iq.attr("to");
		if (to != null && conferenceHost.equals(domainOf(to))) {
			muc.iq(s, iq, q);
			return;
		}
		// Only IQs to the server or to the user's own jid are served here. An IQ addressed to
		// another user's full jid is never passed on to that user's connection, as an RFC 6120
		// server would do; the server answers it itself with error 501.
		if (to != null && !domain.equals(to) && !bare(to).equals(jid(s.user))) {
			// other users answer nothing here
			error(s, iq, 501, "cancel", "feature-not-implemented");
			return;
		}
		if (muc.query(s, id, q)) {
			return;
		}
		if ("jabber:iq:roster".equals(ns)) {
			if ("get".equals(type)) {
				Element r = new Element("query", "jabber:iq:roster");
				for (RosterItem i : s.user.roster.values()) {
					r.add(rosterItem(i));
				}
				result(s, id, r);
			} else {
				rosterSet(s, id, q);
			}
		} else if ("urn:xmpp:ping".equals(ns)) {
			result(s, id, null);
		} else if ("paic:iq:roster".equals(ns)) {
			Element r = new Element(q.name, ns);
			for (RosterItem i : s.user.roster.values()) {
				User c = userOf(i.jid);
				if (c != null && !"none".equals(i.subscription)) {
					r.add(userItem(s.user, c));
				}
			}
			result(s, id, r);
		} else if ("paic:iq:queryuser".equals(ns)) {
			queryUser(s, id, q);
		} else if ("paic:iq:requesttoken".equals(ns)) {
			String token = randomHex(16);
			uploadTokens.put(token, s.user.username);
			Element r = new Element(q.name, ns);
			r.add(new Element("Etc").text(fileBaseUrl()));
			r.add(new Element("Token").text(token));
			r.add(new Element("Rnum").text(String.valueOf(100000 + random.nextInt(900000))));
			r.add(new Element("Timestamp").text(String.valueOf(System.currentTimeMillis())));
			result(s, id, r);
		} else if ("paic:iq:edituser".equals(ns)) {
			if (q.child("albumurl") != null) {
				s.user.albumUrl = q.childText("albumurl");
			}
			if (q.child("signature") != null) {
				s.user.signature = q.childText("signature");
			}
			if (q.child("name") != null) {
				s.user.name = q.childText("name");
			}
			result(s, id, new Element(q.name, ns));
		} else if ("paic:iq:messageswitch".equals(ns)) {
			s.user.switches.put(q.childText("reftype") + ":" + lower(q.childText("ref")), q.childText("state"));
			result(s, id, new Element(q.name, ns));
		} else if ("paic:iq:rosterNotify".equals(ns)) {
			rosterNotify(s);
			result(s, id, new Element(q.name, ns));
		} else if ("paic:iq:messagequery".equals(ns)) {
			messageQuery(s, id, q);
		} else if (ns.startsWith("paic:")) {
			result(s, id, new Element(q.name, ns));
		} else {
			// RFC 6120 calls for service-unavailable when a get or set names a namespace nobody
			// understands. This stub answers feature-not-implemented (501) instead.
			error(s, iq, 501, "cancel", "feature-not-implemented");
		}
	}

	private static String lower(String s) {
		return s == null ? null : s.toLowerCase(Locale.ROOT);
	}

	private static String value(String s) {
		return s == null || s.length() == 0 || "null".equals(s) ? null : s;
	}

	private void result(Session s, String id, Element child) {
		Element r = new Element("iq").attr("type", "result").attr("id", id).attr("from", domain)
				.attr("to", s.fullJid);
		if (child != null) {
			r.add(child);
		}
		s.send(r);
	}

	private void error(Session s, Element iq, int code, String type, String condition) {
		Element r = new Element("iq").attr("type", "error").attr("id", iq.attr("id")).attr("from", domain)
				.attr("to", s.fullJid);
		Element err = new Element("error").attr("code", String.valueOf(code)).attr("type", type);
		err.add(new Element(condition, NS_STANZAS));
		r.add(err);
		s.send(r);
	}

	/* ---------------------------------------------------------------- login */

	private void login(Session s, String id, Element q) {
		String um = q.childText("um");
		String token = q.childText("token");
		String expected = um == null ? null
				: sha1Hex(um + ":" + q.childText("rn") + ":" + q.childText("datetime") + ":" + imSecret);
		if (token == null || !token.equals(expected)) {
			log("login of " + um + " refused: bad token");
			Element r = new Element("iq").attr("type", "error").attr("id", id).attr("from", domain);
			Element query = new Element("query", "paic:iq:login");
			query.add(new Element("code").text("401"));
			r.add(query);
			Element err = new Element("error").attr("code", "401").attr("type", "auth");
			err.add(new Element("not-authorized", NS_STANZAS));
			r.add(err);
			s.send(r);
			return;
		}
		User u = user(um);
		if (u.name == null) {
			u.name = value(q.childText("name"));
		}
		if (u.heartId == null) {
			u.heartId = value(q.childText("heartid"));
		}
		if (u.albumUrl == null) {
			u.albumUrl = value(q.childText("albumurl"));
		}
		String resource = value(q.childText("resource"));
		// a second login takes over: the older connections are told (error 409) and closed
		for (Session old : sessionsOf(u)) {
			// Every older connection of the user is ended, whatever its resource. Under RFC 6120
			// only a session bound to the same resource conflicts, and sessions on other resources
			// stay open.
			old.kicked = true;
			sessions.get(u.username).remove(old);
			Element kick = new Element("iq").attr("type", "error").attr("id", nextId("kick")).attr("from", domain)
					.attr("to", old.fullJid);
			Element err = new Element("error").attr("code", "409").attr("type", "cancel");
			err.add(new Element("conflict", NS_STANZAS));
			kick.add(err);
			old.send(kick);
			old.endStream();
			log(old.fullJid + " kicked by a new login");
		}
		s.user = u;
		s.fullJid = jid(u) + "/" + (resource == null ? "moandroid" : resource);
		List<Session> list = sessions.get(u.username);
		if (list == null) {
			list = new ArrayList<Session>();
			sessions.put(u.username, list);
		}
		list.add(s);
		Element r = new Element("query", "paic:iq:login");
		r.add(new Element("code").text("200"));
		r.add(new Element("jid").text(s.fullJid));
		r.add(new Element("accesstoken").text(randomHex(16)));
		result(s, id, r);
		log(s.fullJid + " logged in");
	}

	/* ---------------------------------------------------------------- roster and presence */

	private Element rosterItem(RosterItem i) {
		Element e = new Element("item").attr("jid", i.jid).attr("name", i.name).attr("subscription", i.subscription);
		if (i.ask) {
			e.attr("ask", "subscribe");
		}
		if (i.group != null) {
			e.add(new Element("group").text(i.group));
		}
		return e;
	}

	private void push(User u, Element item) {
		for (Session s : sessionsOf(u)) {
			Element iq = new Element("iq").attr("type", "set").attr("id", nextId("push")).attr("to", s.fullJid);
			iq.add(new Element("query", "jabber:iq:roster").add(item));
			s.send(iq);
		}
	}

	private void push(User u, RosterItem i) {
		push(u, rosterItem(i));
	}

	private void rosterSet(Session s, String id, Element q) {
		for (Element e : q.children) {
			String jid = e.attr("jid") == null ? null : bare(e.attr("jid"));
			if (jid == null) {
				continue;
			}
			// Under RFC 6121, removing an item sends unsubscribe and unsubscribed to the contact,
			// and the contact keeps its item with subscription none. Here the contact's item is
			// deleted outright and a remove push goes to it. No presence stanza is sent to either
			// side.
			if ("remove".equals(e.attr("subscription"))) {
				// friendship here is mutual: both rosters lose the entry
				removeItem(s.user, jid);
				User c = userOf(jid);
				if (c != null) {
					removeItem(c, jid(s.user));
				}
			} else {
				RosterItem i = item(s.user, jid);
				if (e.attr("name") != null) {
					i.name = e.attr("name");
				}
				if (e.child("group") != null) {
					i.group = e.childText("group");
				}
				push(s.user, i);
			}
		}
		result(s, id, null);
	}

	private void removeItem(User u, String jid) {
		if (u.roster.remove(jid) != null) {
			push(u, new Element("item").attr("jid", jid).attr("subscription", "remove"));
		}
	}

	private void handlePresence(Session s, Element e) {
		String type = e.attr("type");
		String to = e.attr("to");
		if (to == null || to.length() == 0) {
			if (type == null || "available".equals(type)) {
				s.available = true;
				s.presence = e;
				broadcastPresence(s, e);
				// what the user may see of its contacts
				for (RosterItem i : s.user.roster.values()) {
					User c = userOf(i.jid);
					if (c != null && ("to".equals(i.subscription) || "both".equals(i.subscription))) {
						for (Session cs : sessionsOf(c)) {
							if (cs.available) {
								s.send(cs.presence.copy().attr("from", cs.fullJid).attr("to", s.fullJid));
							}
						}
					}
				}
				if (!s.initialPresenceDone) {
					s.initialPresenceDone = true;
					for (String from : s.user.pendingSubscribes) {
						s.send(new Element("presence").attr("type", "subscribe").attr("from", from).attr("to",
								jid(s.user)));
					}
					s.user.pendingSubscribes.clear();
					for (String xml : s.user.offline) {
						s.send(xml);
					}
					if (!s.user.offline.isEmpty()) {
						log(s.fullJid + " got " + s.user.offline.size() + " offline messages");
					}
					s.user.offline.clear();
				}
			} else if ("unavailable".equals(type)) {
				s.available = false;
				broadcastPresence(s, e);
			}
			return;
		}
		if (conferenceHost.equals(domainOf(to))) {
			muc.presence(s, e);
			return;
		}
		String toBare = bare(to);
		User c = userOf(toBare);
		String me = jid(s.user);
		if ("subscribe".equals(type)) {
			RosterItem i = item(s.user, toBare);
			if (!"to".equals(i.subscription) && !"both".equals(i.subscription)) {
				i.ask = true;
				push(s.user, i);
			}
			if (c != null) {
				inboundSubscribe(c, me);
			}
		} else if ("subscribed".equals(type)) {
			if (c != null) {
				subscribed(s.user, c);
			}
		} else if ("unsubscribe".equals(type)) {
			RosterItem i = s.user.roster.get(toBare);
			if (i != null) {
				i.ask = false;
				i.subscription = "both".equals(i.subscription) ? "from" : "to".equals(i.subscription) ? "none" : i.subscription;
				push(s.user, i);
			}
			RosterItem ci = c == null ? null : c.roster.get(me);
			if (ci != null) {
				ci.subscription = "both".equals(ci.subscription) ? "to" : "from".equals(ci.subscription) ? "none" : ci.subscription;
				push(c, ci);
				deliverPresence(c, new Element("presence").attr("type", "unsubscribe").attr("from", me));
			}
		} else if ("unsubscribed".equals(type)) {
			RosterItem i = s.user.roster.get(toBare);
			if (i != null) {
				i.subscription = "both".equals(i.subscription) ? "to" : "from".equals(i.subscription) ? "none" : i.subscription;
				push(s.user, i);
			}
			RosterItem ci = c == null ? null : c.roster.get(me);
			if (ci != null) {
				ci.ask = false;
				ci.subscription = "both".equals(ci.subscription) ? "from" : "to".equals(ci.subscription) ? "none" : ci.subscription;
				push(c, ci);
				deliverPresence(c, new Element("presence").attr("type", "unsubscribed").attr("from", me));
			}
		} else if (c != null && !conferenceHost.equals(domainOf(to))) {
			// directed presence to another user
			deliverPresence(c, e.copy().attr("from", s.fullJid));
		}
	}

	/** A subscription request from jid arrives at contact c. */
	private void inboundSubscribe(User c, String from) {
		RosterItem ci = c.roster.get(from);
		if (ci != null && ("from".equals(ci.subscription) || "both".equals(ci.subscription))) {
			// already approved: answered for the contact
			User u = userOf(from);
			if (u != null) {
				subscribed(c, u);
			}
			return;
		}
		boolean delivered = deliverPresence(c, new Element("presence").attr("type", "subscribe").attr("from", from));
		if (!delivered && !c.pendingSubscribes.contains(from)) {
			c.pendingSubscribes.add(from);
		}
	}

	/** Contact c lets user u see its presence. */
	private void subscribed(User c, User u) {
		String uj = jid(u);
		String cj = jid(c);
		c.pendingSubscribes.remove(uj);
		RosterItem ci = item(c, uj);
		if ("none".equals(ci.subscription) || "to".equals(ci.subscription)) {
			ci.subscription = "none".equals(ci.subscription) ? "from" : "both";
			push(c, ci);
		}
		RosterItem ui = u.roster.get(cj);
		if (ui != null && ui.ask) {
			ui.ask = false;
			ui.subscription = "none".equals(ui.subscription) ? "to" : "from".equals(ui.subscription) ? "both" : ui.subscription;
			push(u, ui);
			deliverPresence(u, new Element("presence").attr("type", "subscribed").attr("from", cj));
			for (Session cs : sessionsOf(c)) {
				if (cs.available) {
					deliverPresence(u, cs.presence.copy().attr("from", cs.fullJid));
				}
			}
		}
	}

	/** Sends a presence to every available connection of u; false when there is none. */
	private boolean deliverPresence(User u, Element presence) {
		boolean delivered = false;
		for (Session s : sessionsOf(u)) {
			if (s.available) {
				s.send(presence.copy().attr("to", s.fullJid));
				delivered = true;
			}
		}
		return delivered;
	}

	/** The presence of s goes to the contacts allowed to see it. */
	private void broadcastPresence(Session s, Element presence) {
		for (RosterItem i : s.user.roster.values()) {
			User c = userOf(i.jid);
			if (c != null && ("from".equals(i.subscription) || "both".equals(i.subscription))) {
				deliverPresence(c, presence.copy().attr("from", s.fullJid));
			}
		}
	}

	/* ---------------------------------------------------------------- messages */

	private void handleMessage(Session s, Element m) {
		String to = m.attr("to");
		// RFC 6120 treats a message without a to address as sent to the sender's own bare jid.
		// This stub drops it, along with anything addressed to the domain itself.
		if (to == null || to.length() == 0 || domain.equals(to)) {
			// read receipts (<body xmlns="paic:msg:state">) and anything else for the server itself
			return;
		}
		if (conferenceHost.equals(domainOf(to))) {
			muc.message(s, m);
			return;
		}
		// There is no server-to-server routing. Messages to any other domain are dropped without
		// an error, where an RFC server would route them or answer with an error.
		if (!domain.equals(domainOf(to))) {
			return;
		}
		String toBare = bare(to);
		User c = userOf(toBare);
		// A message to an unknown local user creates that user, and the message is kept offline
		// for it. An RFC 6121 server would ignore such a message or answer service-unavailable.
		if (c == null) {
			c = user(toBare.substring(0, toBare.indexOf('@')));
		}
		m.attr("from", s.fullJid);
		Archived a = new Archived();
		a.time = System.currentTimeMillis();
		a.from = jid(s.user);
		a.to = toBare;
		a.message = m;
		archive.add(a);

		boolean delivered = false;
		for (Session cs : sessionsOf(c)) {
			if (cs.available) {
				cs.send(m);
				delivered = true;
			}
		}
		if (!delivered) {
			// Every undelivered message is queued whatever its type, including groupchat, headline
			// and error. Offline storage in the XMPP specifications covers only normal and chat
			// messages.
			c.offline.add(m.toXml(NS_CLIENT));
		}
		// the sender waits for an answer with the same id
		String id = m.attr("id");
		Element ack = new Element("message").attr("id", id).attr("to", s.fullJid).attr("from", domain)
				.attr("type", m.attr("type"));
		Element body = new Element("body", "paic:msg:state");
		body.add(new Element("state").text("0"));
		body.add(new Element("touser").text(toBare));
		body.add(new Element("msgID").text(id));
		ack.add(body);
		s.send(ack);
	}

	/* ---------------------------------------------------------------- paic queries */

	/** A user as the app's roster and queryuser results carry it. */
	private Element userItem(User me, User c) {
		String cj = jid(c);
		RosterItem i = me.roster.get(cj);
		Element e = new Element("item").attr("jid", cj).attr("name", i == null ? null : i.name)
				.attr("subscription", i == null ? "none" : i.subscription);
		e.add(new Element("username").text(c.username));
		e.add(new Element("name").text(c.name));
		e.add(new Element("group").text(i == null ? null : i.group));
		e.add(new Element("albumurl").text(c.albumUrl));
		e.add(new Element("sex").text(c.sex));
		e.add(new Element("heartid").text(c.heartId));
		e.add(new Element("signature").text(c.signature));
		e.add(new Element("region").text(c.region));
		e.add(new Element("mobilephone").text(c.mobilePhone));
		e.add(new Element("realname").text(c.realName));
		e.add(new Element("customid").text(c.uid));
		String sw = me.switches.get("0:" + c.username);
		e.add(new Element("NotifySwitch").text(sw == null ? "1" : sw));
		e.add(new Element("UserType").text(c.userType));
		return e;
	}

	private void queryUser(Session s, String id, Element q) {
		Element r = new Element(q.name, q.ns);
		String values = value(q.childText("qvalue"));
		if (values != null) {
			// several values are separated by ';'; customid and username both name the same users
			for (String v : values.split(";")) {
				User c = users.get(v.trim().toLowerCase(Locale.ROOT));
				if (c != null) {
					r.add(userItem(s.user, c));
				}
			}
		}
		result(s, id, r);
	}

	private void rosterNotify(Session s) {
		String me = jid(s.user);
		for (RosterItem i : s.user.roster.values()) {
			User c = userOf(i.jid);
			if (c == null || !c.roster.containsKey(me)) {
				continue;
			}
			for (Session cs : sessionsOf(c)) {
				Element iq = new Element("iq").attr("type", "set").attr("id", nextId("notify")).attr("from", domain)
						.attr("to", cs.fullJid);
				Element query = new Element("query", "paic:iq:rosterNotify");
				query.add(new Element("message").text(me));
				query.add(new Element("notifytype").text("notify"));
				iq.add(query);
				cs.send(iq);
			}
		}
	}

	private void messageQuery(Session s, String id, Element q) {
		Element r = new Element(q.name, q.ns);
		Element list = new Element("MessageList");
		r.add(list);
		String from = value(q.childText("fromjid"));
		String to = value(q.childText("tojid"));
		if ("0".equals(q.childText("messagetype")) && from != null && to != null) {
			from = bare(from);
			to = bare(to);
			long start = parseLong(q.childText("stimestamp"), 0);
			long end = parseLong(q.childText("etimestamp"), Long.MAX_VALUE);
			int first = (int) parseLong(q.childText("snum"), 0);
			int last = (int) parseLong(q.childText("enum"), 15);
			List<Archived> found = new ArrayList<Archived>();
			for (int n = archive.size() - 1; n >= 0; n--) {
				Archived a = archive.get(n);
				boolean pair = (a.from.equals(from) && a.to.equals(to)) || (a.from.equals(to) && a.to.equals(from));
				if (pair && a.time >= start && a.time <= end) {
					found.add(a);
				}
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int n = first; n < last && n < found.size(); n++) {
				Archived a = found.get(n);
				Element item = new Element("Item");
				item.add(new Element("rowTime").text(String.valueOf(a.time)));
				item.add(new Element("sentDate").text(f.format(new Date(a.time))));
				item.add(new Element("messageXML").add(a.message.copy()));
				list.add(item);
			}
		}
		result(s, id, r);
	}

	private static long parseLong(String s, long def) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return def;
		}
	}

	String fileBaseUrl() {
		return "http://" + System.getProperty("xmpp.fileHost", "127.0.0.1") + ":" + fileServer.port() + "/";
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
	}
}
