/* Part of the replacement XMPP server (see XmppServer): the rooms of the conference host (multi-user chat as the
 * app's GroupManagerImpl speaks it). Membership is kept by the server, like a persistent members-only room:
 *  - paic:iq:nodeRequest hands out a new room node; the first available presence to node@conference/nick with
 *    <x xmlns=".../muc"/> creates the room (the same id answered with status 201, the sender is its owner),
 *    later ones join it (202; a room with a password wants <password>, else a presence error with code 809);
 *  - muc#owner get/set (jabber:x:data room form: roomname, publicroom = group type 1 or talk 0,
 *    passwordprotectedroom/roomsecret), muc#admin <item nick role="none"/> removes a member;
 *  - a message to the room with <x xmlns=".../muc#user"><invite to=jid/></x> makes that user a member;
 *  - groupchat messages go from room/nick to every other member (offline ones get them at their next
 *    presence) and the sender gets the same-id answer of a chat message;
 *  - an unavailable presence to the room leaves it (answered with the same id);
 *  - every change goes to the members as a notice <message from=room/nick><notify xmlns="paic:msg:note">
 *    (jid, name, albumurl, leavejid, content, command JOIN_ROOM, LEAVE_ROOM, KICK_ROOM, UPDATE_ROOMNAME or
 *    UPDATE_ROOM_PORTRAIT, newroomname, createcst)</notify></message>, of type normal so it is no chat line;
 *  - post() hands a member's message made elsewhere (the backend's vote messages, content type 100) to the room;
 *  - paic:iq:muclistquery (the rooms of UserID, or by naturalName with NoDiscuss=1), paic:iq:mucinfoquery
 *    (a room and its members), paic:iq:uploadmucportrait / downloadmucportrait, and paic:iq:messagequery with
 *    messagetype 1 (roamed room history: messages and notices).
 * Called with the XmppServer lock held. */
package xmppserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Muc {

	private static final String NS_MUC = "http://jabber.org/protocol/muc";
	private static final String NS_MUC_USER = NS_MUC + "#user";
	private static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

	private final XmppServer server;
	/** Rooms by node. */
	private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	/** Nodes handed out by nodeRequest and not yet created, to the user name that asked. */
	private final Map<String, String> reserved = new LinkedHashMap<String, String>();
	private int nodeCounter = 20000;

	static class Room {
		String node;
		String jid;
		String name;
		/** 0 talk (discussion group), 1 group. */
		int type;
		String password;
		String albumUrl;
		/** Members by bare jid, in joining order. */
		final Map<String, Member> members = new LinkedHashMap<String, Member>();
		/** Messages and notices as sent to the members, oldest first. */
		final List<XmppServer.Archived> archive = new ArrayList<XmppServer.Archived>();
	}

	static class Member {
		String jid;
		String nick;
		String role = "member";
	}

	Muc(XmppServer server) {
		this.server = server;
	}

	private Room room(String jid) {
		if (jid == null || jid.indexOf('@') < 0) {
			return null;
		}
		String b = XmppServer.bare(jid);
		return rooms.get(b.substring(0, b.indexOf('@')));
	}

	private static String resource(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? null : jid.substring(slash + 1);
	}

	private Member byNick(Room r, String nick) {
		for (Member m : r.members.values()) {
			if (m.nick != null && m.nick.equals(nick)) {
				return m;
			}
		}
		return null;
	}

	private String occupant(Room r, Member m) {
		return r.jid + "/" + m.nick;
	}

	/* ---------------------------------------------------------------- presences */

	void presence(XmppServer.Session s, Element p) {
		String to = p.attr("to");
		String me = server.jid(s.user);
		Room r = room(to);
		String type = p.attr("type");
		if ("unavailable".equals(type)) {
			Member m = r == null ? null : r.members.get(me);
			Element reply = new Element("presence").attr("type", "unavailable").attr("id", p.attr("id"))
					.attr("from", m == null ? to : occupant(r, m)).attr("to", s.fullJid);
			reply.add(new Element("x", NS_MUC_USER).add(new Element("item").attr("affiliation", "none")
					.attr("role", "none")));
			s.send(reply);
			if (m != null) {
				r.members.remove(me);
				if ("owner".equals(m.role) && !r.members.isEmpty()) {
					r.members.values().iterator().next().role = "owner";
				}
				notice(r, occupant(r, m), "LEAVE_ROOM", me, m.nick, null, m.nick + " left the group", null);
				XmppServer.log(me + " left " + r.jid);
			}
			return;
		}
		if (type != null && !"available".equals(type)) {
			return;
		}
		String nick = resource(to);
		Element x = p.child("x");
		if (r == null) {
			String node = to.substring(0, to.indexOf('@')).toLowerCase(Locale.ROOT);
			if (nick == null || x == null || !NS_MUC.equals(x.ns)) {
				return;
			}
			// the first presence to a new node creates the room, its sender becomes the owner
			reserved.remove(node);
			r = new Room();
			r.node = node;
			r.jid = node + "@" + server.conferenceHost;
			r.name = node;
			rooms.put(node, r);
			Member m = new Member();
			m.jid = me;
			m.nick = nick;
			m.role = "owner";
			r.members.put(me, m);
			s.send(joined(p, s, r, m, "owner", "201"));
			XmppServer.log(me + " created " + r.jid);
			return;
		}
		Member m = r.members.get(me);
		if (m == null) {
			String password = x == null ? null : x.childText("password");
			if (r.password != null && !r.password.equals(password)) {
				Element err = new Element("presence").attr("type", "error").attr("id", p.attr("id"))
						.attr("from", to).attr("to", s.fullJid);
				Element e = new Element("error").attr("code", "809").attr("type", "auth");
				e.add(new Element("not-authorized", NS_STANZAS));
				err.add(e);
				s.send(err);
				XmppServer.log(me + " gave a wrong password for " + r.jid);
				return;
			}
			m = add(r, me, nick);
			s.send(joined(p, s, r, m, "member", "202"));
			joinNotice(r, m);
		} else {
			if (nick != null) {
				m.nick = nick;
			}
			s.send(joined(p, s, r, m, m.role, "202"));
		}
	}

	private Element joined(Element p, XmppServer.Session s, Room r, Member m, String affiliation, String status) {
		Element reply = new Element("presence").attr("id", p.attr("id")).attr("from", occupant(r, m))
				.attr("to", s.fullJid);
		Element x = new Element("x", NS_MUC_USER);
		x.add(new Element("item").attr("affiliation", affiliation).attr("role", "participant"));
		x.add(new Element("status").attr("code", status));
		reply.add(x);
		return reply;
	}

	private Member add(Room r, String jid, String nick) {
		Member m = new Member();
		m.jid = jid;
		XmppServer.User u = server.userOf(jid);
		m.nick = nick != null ? nick : u != null && u.name != null ? u.name : jid.substring(0, jid.indexOf('@'));
		r.members.put(jid, m);
		XmppServer.log(jid + " joined " + r.jid + " as " + m.nick);
		return m;
	}

	private void joinNotice(Room r, Member m) {
		XmppServer.User u = server.userOf(m.jid);
		notice(r, occupant(r, m), "JOIN_ROOM", m.jid, m.nick, u == null ? null : u.albumUrl,
				m.nick + " joined the group", null);
	}

	/** Sends a notice to every member (and to extra, a member just gone) and keeps it in the room's history. */
	private void notice(Room r, String from, String command, String jid, String name, String albumUrl,
			String content, String extra) {
		Element n = new Element("notify", "paic:msg:note");
		n.add(new Element("jid").text(jid));
		n.add(new Element("name").text(name));
		n.add(new Element("albumurl").text(albumUrl));
		n.add(new Element("leavejid").text("KICK_ROOM".equals(command) || "LEAVE_ROOM".equals(command) ? jid : null));
		n.add(new Element("content").text(content));
		n.add(new Element("command").text(command));
		n.add(new Element("newroomname").text("UPDATE_ROOMNAME".equals(command) ? r.name : null));
		n.add(new Element("createcst").text(String.valueOf(System.currentTimeMillis())));
		Element m = new Element("message").attr("id", server.nextId("note")).attr("from", from);
		m.add(n);
		List<String> to = new ArrayList<String>(r.members.keySet());
		if (extra != null) {
			to.add(extra);
		}
		deliver(r, m, to, null);
	}

	/** Sends a room stanza to members (not to the session except), waiting offline for those away. */
	private void deliver(Room r, Element m, List<String> members, XmppServer.Session except) {
		XmppServer.Archived a = new XmppServer.Archived();
		a.time = System.currentTimeMillis();
		a.from = XmppServer.bare(m.attr("from"));
		a.to = r.jid;
		a.message = m.copy().attr("to", r.jid);
		r.archive.add(a);
		for (String jid : members) {
			XmppServer.User u = server.userOf(jid);
			if (u == null) {
				continue;
			}
			boolean delivered = false;
			for (XmppServer.Session cs : server.sessionsOf(u)) {
				if (cs.available) {
					delivered = true;
					if (cs != except) {
						cs.send(m.copy().attr("to", cs.fullJid));
					}
				}
			}
			if (!delivered) {
				u.offline.add(m.copy().attr("to", jid).toXml("jabber:client"));
			}
		}
	}

	/* ---------------------------------------------------------------- messages */

	void message(XmppServer.Session s, Element m) {
		Room r = room(m.attr("to"));
		String me = server.jid(s.user);
		Member sender = r == null ? null : r.members.get(me);
		Element x = m.child("x");
		if (x == null) {
			Element body = m.child("body");
			x = body == null ? null : body.child("x");
		}
		if (x != null && NS_MUC_USER.equals(x.ns) && x.child("invite") != null) {
			// an invite by a member makes the guest a member at once
			String guest = x.child("invite").attr("to");
			if (sender != null && guest != null && server.userOf(guest) != null
					&& !r.members.containsKey(XmppServer.bare(guest))) {
				joinNotice(r, add(r, XmppServer.bare(guest), null));
			}
			return;
		}
		if (x != null && NS_MUC_USER.equals(x.ns)) {
			// a declined invite: nothing is kept
			return;
		}
		String id = m.attr("id");
		if (sender == null || !"groupchat".equals(m.attr("type"))) {
			Element err = new Element("message").attr("type", "error").attr("id", id).attr("from", m.attr("to"))
					.attr("to", s.fullJid);
			Element e = new Element("error").attr("code", "406").attr("type", "modify");
			e.add(new Element("not-acceptable", NS_STANZAS));
			err.add(e);
			s.send(err);
			return;
		}
		m.attr("from", occupant(r, sender));
		deliver(r, m, new ArrayList<String>(r.members.keySet()), s);
		Element ack = new Element("message").attr("id", id).attr("to", s.fullJid).attr("from", server.domain)
				.attr("type", "groupchat");
		Element body = new Element("body", "paic:msg:state");
		body.add(new Element("state").text("0"));
		body.add(new Element("touser").text(r.jid));
		body.add(new Element("msgID").text(id));
		ack.add(body);
		s.send(ack);
	}

	/** A message of a member to the room made by the server (the backend's vote messages); false for no member. */
	boolean post(String roomJid, String memberJid, String body, int contentType) {
		Room r = room(roomJid);
		Member sender = r == null ? null : r.members.get(XmppServer.bare(memberJid));
		if (sender == null) {
			return false;
		}
		String id = server.nextId("post");
		Element m = new Element("message").attr("id", id).attr("type", "groupchat").attr("from", occupant(r, sender));
		m.add(new Element("body").text(body));
		Element props = new Element("properties", "http://www.jivesoftware.com/xmlns/xmpp/properties");
		String[][] values = { { "msgId", "string", id }, { "msgProto", "string", "send" },
				{ "createCST", "long", String.valueOf(System.currentTimeMillis()) }, { "msgFrom", "string", sender.jid },
				{ "msgTo", "string", r.jid }, { "contentType", "integer", String.valueOf(contentType) },
				{ "msgType", "string", "1" }, { "senderUid", "string", sender.jid.substring(0, sender.jid.indexOf('@')) } };
		for (String[] v : values) {
			props.add(new Element("property").add(new Element("name").text(v[0]))
					.add(new Element("value").attr("type", v[1]).text(v[2])));
		}
		m.add(props);
		deliver(r, m, new ArrayList<String>(r.members.keySet()), null);
		return true;
	}

	/* ---------------------------------------------------------------- IQs to a room */

	void iq(XmppServer.Session s, Element iq, Element q) {
		Room r = room(iq.attr("to"));
		String me = server.jid(s.user);
		Member m = r == null ? null : r.members.get(me);
		String ns = q == null ? "" : q.ns;
		if (r == null) {
			roomError(s, iq, 404, "cancel", "item-not-found");
		} else if (m == null) {
			roomError(s, iq, 403, "auth", "forbidden");
		} else if ((NS_MUC + "#owner").equals(ns) && "get".equals(iq.attr("type"))) {
			Element form = new Element("x", "jabber:x:data").attr("type", "form");
			form.add(field("muc#roomconfig_roomname", r.name));
			form.add(field("muc#roomconfig_publicroom", String.valueOf(r.type)));
			form.add(field("muc#roomconfig_passwordprotectedroom", r.password == null ? "0" : "1"));
			roomResult(s, iq, r, new Element("query", ns).add(form));
		} else if ((NS_MUC + "#owner").equals(ns)) {
			Element form = q.child("x");
			Map<String, String> f = new LinkedHashMap<String, String>();
			for (Element e : form == null ? new ArrayList<Element>() : form.children) {
				f.put(e.attr("var"), e.childText("value"));
			}
			boolean owner = "owner".equals(m.role);
			if (f.containsKey("muc#roomconfig_roomsecret") && !owner) {
				roomError(s, iq, 403, "auth", "forbidden");
				return;
			}
			if (f.containsKey("muc#roomconfig_publicroom")) {
				r.type = "1".equals(f.get("muc#roomconfig_publicroom")) ? 1 : 0;
			}
			if (f.containsKey("muc#roomconfig_passwordprotectedroom")) {
				String secret = f.get("muc#roomconfig_roomsecret");
				r.password = "1".equals(f.get("muc#roomconfig_passwordprotectedroom")) && secret != null
						&& secret.length() > 0 ? secret : null;
			}
			String name = f.get("muc#roomconfig_roomname");
			roomResult(s, iq, r, null);
			if (name != null && !name.equals(r.name)) {
				// the name given right after the creation is no renaming
				boolean first = r.name.equals(r.node);
				r.name = name;
				if (!first) {
					notice(r, occupant(r, m), "UPDATE_ROOMNAME", me, m.nick, null,
							m.nick + " renamed the group to \"" + name + "\"", null);
				}
			}
		} else if ((NS_MUC + "#admin").equals(ns) && q.child("item") != null
				&& "none".equals(q.child("item").attr("role"))) {
			Member k = byNick(r, q.child("item").attr("nick"));
			if (k == null) {
				roomError(s, iq, 404, "cancel", "item-not-found");
			} else if ("owner".equals(k.role) || (r.type != 0 && !"owner".equals(m.role))) {
				roomError(s, iq, 403, "auth", "forbidden");
			} else {
				r.members.remove(k.jid);
				roomResult(s, iq, r, null);
				notice(r, occupant(r, k), "KICK_ROOM", k.jid, k.nick, null, k.nick + " was removed from the group",
						k.jid);
				XmppServer.log(me + " removed " + k.jid + " from " + r.jid);
			}
		} else {
			roomError(s, iq, 501, "cancel", "feature-not-implemented");
		}
	}

	private static Element field(String var, String value) {
		return new Element("field").attr("var", var).add(new Element("value").text(value));
	}

	private void roomResult(XmppServer.Session s, Element iq, Room r, Element child) {
		Element reply = new Element("iq").attr("type", "result").attr("id", iq.attr("id")).attr("from", r.jid)
				.attr("to", s.fullJid);
		if (child != null) {
			reply.add(child);
		}
		s.send(reply);
	}

	private void roomError(XmppServer.Session s, Element iq, int code, String type, String condition) {
		Element reply = new Element("iq").attr("type", "error").attr("id", iq.attr("id"))
				.attr("from", iq.attr("to")).attr("to", s.fullJid);
		Element e = new Element("error").attr("code", String.valueOf(code)).attr("type", type);
		e.add(new Element(condition, NS_STANZAS));
		reply.add(e);
		s.send(reply);
	}

	/* ---------------------------------------------------------------- paic queries about rooms */

	/** Answers the paic IQs about rooms; false for any other query. */
	boolean query(XmppServer.Session s, String id, Element q) {
		String ns = q == null ? "" : q.ns;
		Element r = new Element(q == null ? "query" : q.name, ns);
		if ("paic:iq:nodeRequest".equals(ns)) {
			String node;
			do {
				node = String.valueOf(++nodeCounter);
			} while (rooms.containsKey(node) || reserved.containsKey(node));
			reserved.put(node, s.user.username);
			r.add(new Element("nodeName").text(node));
		} else if ("paic:iq:muclistquery".equals(ns)) {
			Element list = new Element("MucList");
			r.add(list);
			String userId = q.childText("UserID");
			// the app escapes the name for a LIKE query: \% and \\ stand for % and \
			String name = q.childText("naturalName");
			name = name == null ? null : name.replace("\\%", "%").replace("\\\\", "\\");
			for (Room room : rooms.values()) {
				boolean match = userId != null ? room.members.containsKey(XmppServer.bare(userId))
						: name != null && room.name.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))
								&& !("1".equals(q.childText("NoDiscuss")) && room.type == 0);
				if (match) {
					Element item = new Element("MucItem");
					roomFields(s, room, item, "mucID");
					list.add(item);
				}
			}
		} else if ("paic:iq:mucinfoquery".equals(ns)) {
			Room room = room(q.childText("MucID"));
			if (room == null) {
				Element err = new Element("iq").attr("type", "error").attr("id", id).attr("from", server.domain)
						.attr("to", s.fullJid);
				Element e = new Element("error").attr("code", "404").attr("type", "cancel");
				e.add(new Element("item-not-found", NS_STANZAS));
				err.add(q).add(e);
				s.send(err);
				return true;
			}
			roomFields(s, room, r, "MucID");
			Element list = new Element("MemberList");
			r.add(list);
			for (Member m : room.members.values()) {
				XmppServer.User u = server.userOf(m.jid);
				boolean online = false;
				for (XmppServer.Session cs : u == null ? new ArrayList<XmppServer.Session>() : server.sessionsOf(u)) {
					online |= cs.available;
				}
				Element item = new Element("MemberItem");
				item.add(new Element("MemberID").text(m.jid));
				item.add(new Element("MemberNickName").text(m.nick));
				item.add(new Element("MemberStatus").text(online ? "1" : "0"));
				item.add(new Element("MemberRole").text(m.role));
				item.add(new Element("MobilePhone").text(u == null ? null : u.mobilePhone));
				item.add(new Element("AlbumUrl").text(u == null ? null : u.albumUrl));
				item.add(new Element("UserType").text(u == null ? "0" : u.userType));
				list.add(item);
			}
		} else if ("paic:iq:uploadmucportrait".equals(ns) || "paic:iq:downloadmucportrait".equals(ns)) {
			Room room = rooms.get(String.valueOf(q.childText("roomId")).toLowerCase(Locale.ROOT));
			Member m = room == null ? null : room.members.get(server.jid(s.user));
			if (m == null) {
				Element err = new Element("iq").attr("type", "error").attr("id", id).attr("from", server.domain)
						.attr("to", s.fullJid);
				Element e = new Element("error").attr("code", "403").attr("type", "auth");
				e.add(new Element("forbidden", NS_STANZAS));
				s.send(err.add(q).add(e));
				return true;
			}
			if ("paic:iq:uploadmucportrait".equals(ns)) {
				room.albumUrl = q.childText("portraitUrl");
				notice(room, occupant(room, m), "UPDATE_ROOM_PORTRAIT", m.jid, m.nick, room.albumUrl,
						m.nick + " changed the group picture", null);
			}
			r.add(new Element("portraitUrl").text(room.albumUrl));
		} else if ("paic:iq:messagequery".equals(ns) && "1".equals(q.childText("messagetype"))) {
			history(s, q, r);
		} else {
			return false;
		}
		s.send(new Element("iq").attr("type", "result").attr("id", id).attr("from", server.domain)
				.attr("to", s.fullJid).add(r));
		return true;
	}

	private void roomFields(XmppServer.Session s, Room room, Element e, String idName) {
		String sw = s.user.switches.get("1:" + room.node);
		e.add(new Element(idName).text(room.jid));
		e.add(new Element("MucName").text(room.name));
		e.add(new Element("MucAlbumUrl").text(room.albumUrl));
		e.add(new Element("GroupType").text(String.valueOf(room.type)));
		e.add(new Element("RoomPassword").text(room.password));
		e.add(new Element("NotifySwitch").text(sw == null ? "1" : sw));
	}

	/** The room's history for a member, newest first, paged by snum/enum like the chat history. */
	private void history(XmppServer.Session s, Element q, Element r) {
		Element list = new Element("MessageList");
		r.add(list);
		Room room = room(q.childText("roomid"));
		if (room == null || !room.members.containsKey(server.jid(s.user))) {
			return;
		}
		long start = parse(q.childText("stimestamp"), 0);
		long end = parse(q.childText("etimestamp"), Long.MAX_VALUE);
		long first = parse(q.childText("snum"), 0);
		long last = parse(q.childText("enum"), 15);
		List<XmppServer.Archived> found = new ArrayList<XmppServer.Archived>();
		for (int n = room.archive.size() - 1; n >= 0; n--) {
			XmppServer.Archived a = room.archive.get(n);
			if (a.time >= start && a.time <= end) {
				found.add(a);
			}
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int n = (int) first; n < last && n < found.size(); n++) {
			XmppServer.Archived a = found.get(n);
			Element item = new Element("Item");
			item.add(new Element("rowTime").text(String.valueOf(a.time)));
			item.add(new Element("sentDate").text(f.format(new Date(a.time))));
			item.add(new Element("messageXML").add(a.message.copy()));
			list.add(item);
		}
	}

	private static long parse(String s, long def) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return def;
		}
	}
}
