/* Replacement HTTP backend: the video-call records of the meeting screens (SaveCallLogServiceImpl,
 * GetCallLogServiceImpl, DeleteCallLogServiceImpl, GetMeetingInfoServiceImpl, GetPointInfoServiceImpl,
 * GetNameBySipCodeImpl). Point calls are the logs the app uploads when a call closes, kept per signed-in
 * user (earlier ones seeded in the "callLogs" section of stubs/backend-seed.json); meetings (held on the
 * conference server, which the app never logs itself) are seeded in the "meetings" section and show in the
 * history of each actor. The answers carry
 * the result code both as resultCode and as the app's spelling resuleCode: 401800 for a saved log, 401900
 * for the others; value 0 means a delete took place, 1 that there was nothing to delete. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MeetingApi {

	static final int SAVED = 401800;
	static final int OK = 401900;

	/** Rows a page when the request names no pageSize. */
	static final int PAGE_SIZE = 10;

	/** One uploaded call log (SaveCallLog) of a user. */
	static class CallLog {
		String id;
		String owner;
		String hostCode;
		String guestCode;
		String guestName;
		String callLength;
		String callStartTime;
		String callEndTime;
		int callStatu;
	}

	/** A seeded call log: a CallLog that ended startMinutesAgo minus its seconds. */
	static class SeededLog extends CallLog {
		int startMinutesAgo;
		int seconds;
	}

	/** A seeded meeting of the conference server. */
	static class Meeting {
		String meetingId;
		String meetingName;
		String sponsorUm;
		List<String> actors;
		int startMinutesAgo;
		int minutes;
		/** "1" while it goes on, "0" when it has ended. */
		String meetingStatus;
	}

	private static final List<CallLog> logs = new ArrayList<CallLog>();
	/** Meetings a user removed from his history, as "UMID/meetingId". */
	private static final Set<String> hidden = new HashSet<String>();
	private static int nextId = 1;

	static void register(final Backend b) {
		logs.clear();
		hidden.clear();
		JsonElement seeded = b.seedJson.get("callLogs");
		if (seeded != null) {
			for (SeededLog l : b.gson.<List<SeededLog>>fromJson(seeded, new TypeToken<List<SeededLog>>() {
			}.getType())) {
				long start = System.currentTimeMillis() - l.startMinutesAgo * 60000L;
				l.id = String.valueOf(nextId++);
				l.callStartTime = Backend.formatTime(start);
				l.callEndTime = Backend.formatTime(start + l.seconds * 1000L);
				logs.add(l);
			}
		}
		JsonElement section = b.seedJson.get("meetings");
		final List<Meeting> meetings = section == null ? new ArrayList<Meeting>()
				: b.gson.<List<Meeting>>fromJson(section, new TypeToken<List<Meeting>>() {
				}.getType());
		b.route("/mo/vc/getNameBySipCode.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				nameBySipCode(b, c);
			}
		});
		b.route("/mo/communication/saveContactLog.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				save(b, c);
			}
		});
		b.route("/mo/communication/getContactLog.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				history(b, c, meetings);
			}
		});
		b.route("/mo/communication/delPointCall.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				deletePoint(b, c);
			}
		});
		b.route("/mo/communication/delMeetingInfo.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				deleteMeeting(b, c, meetings);
			}
		});
		b.route("/mo/communication/getCallPointInfo.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				pointInfo(b, c);
			}
		});
		b.route("/mo/communication/getMeetingInfo.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				meetingInfo(b, c, meetings);
			}
		});
	}

	/** A result map with the code under both spellings. */
	static Map<String, Object> result(Backend.Call c, int code, String message) {
		Map<String, Object> r = c.result(code, message);
		r.put("resuleCode", code);
		return r;
	}

	/** The signed-in user, when the named UM account (if any) is his; otherwise answers 403 and gives null. */
	static Backend.Account user(Backend b, Backend.Call c, String um) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null || (um != null && !um.equalsIgnoreCase(s.umId))) {
			c.json(result(c, 403, "Not signed in."));
			return null;
		}
		return b.account(s.umId);
	}

	/** The user's own SIP number (cornet), or null when meetings are not enabled for him. */
	static String cornet(Backend.Account a) {
		return a.employee.rpad == null ? null : a.employee.rpad.cornet;
	}

	/** The employee whose SIP number this is, or null. */
	static Seed.Employee bySipCode(Backend b, String sipCode) {
		for (Backend.Account a : b.accounts.values()) {
			if (sipCode != null && sipCode.equals(cornet(a))) {
				return a.employee;
			}
		}
		return null;
	}

	/** sipCode; answers {userName}, empty when no employee has that number. */
	static void nameBySipCode(Backend b, Backend.Call c) throws Exception {
		if (user(b, c, null) == null) {
			return;
		}
		Seed.Employee e = bySipCode(b, c.param("sipCode"));
		Map<String, Object> r = c.result(200, "OK");
		r.put("userName", e == null ? "" : e.umName);
		c.json(r);
	}

	/**
	 * hostCode (the user's SIP number), guestCode, callLength, callStartTime, callEndTime, callStatu,
	 * isMeeting, guestUm (the user), guestName, actorSips, meetingDesc, meetingName. Meeting logs (isMeeting 1)
	 * are the conference server's: they are accepted and not kept.
	 */
	static void save(Backend b, Backend.Call c) throws Exception {
		Backend.Account a = user(b, c, c.param("guestUm"));
		if (a == null) {
			return;
		}
		String hostCode = c.param("hostCode");
		if (hostCode == null || !hostCode.equals(cornet(a))) {
			c.json(result(c, 401801, "hostCode is not the user's SIP number."));
			return;
		}
		if (c.param("guestCode") == null || c.param("guestCode").length() == 0) {
			c.json(result(c, 401801, "guestCode is empty."));
			return;
		}
		if (!"1".equals(c.param("isMeeting"))) {
			CallLog l = new CallLog();
			l.id = String.valueOf(nextId++);
			l.owner = a.employee.umId;
			l.hostCode = hostCode;
			l.guestCode = c.param("guestCode");
			l.guestName = c.param("guestName");
			l.callLength = c.param("callLength");
			l.callStartTime = c.param("callStartTime");
			l.callEndTime = c.param("callEndTime");
			try {
				l.callStatu = Integer.parseInt(c.param("callStatu"));
			} catch (RuntimeException e) {
				l.callStatu = 0;
			}
			logs.add(l);
		}
		Map<String, Object> r = result(c, SAVED, "OK");
		r.put("value", 0);
		c.json(r);
	}

	/**
	 * hostUm, pageSize, pageNum (from 1; 0 is the first page too), dataCount, curPageNum: the user's recent
	 * calls, newest first: one row per peer (his latest call with that number) and one per meeting.
	 */
	static void history(Backend b, Backend.Call c, List<Meeting> meetings) throws Exception {
		Backend.Account a = user(b, c, c.param("hostUm"));
		if (a == null) {
			return;
		}
		int size;
		int page;
		try {
			size = c.param("pageSize") == null ? PAGE_SIZE : Integer.parseInt(c.param("pageSize"));
			page = c.param("pageNum") == null ? 1 : Math.max(1, Integer.parseInt(c.param("pageNum")));
		} catch (RuntimeException e) {
			c.json(result(c, 401901, "pageSize and pageNum must be numbers."));
			return;
		}
		if (size <= 0) {
			size = PAGE_SIZE;
		}
		Map<String, Map<String, Object>> byPeer = new LinkedHashMap<String, Map<String, Object>>();
		for (CallLog l : logs) {
			if (!l.owner.equals(a.employee.umId)) {
				continue;
			}
			Map<String, Object> row = byPeer.get(l.guestCode);
			if (row == null || l.callStartTime.compareTo((String) row.get("callStartTime")) >= 0) {
				row = point(b, l);
				row.put("isMeeting", 0);
				byPeer.put(l.guestCode, row);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(byPeer.values());
		for (Meeting m : meetings) {
			if (m.actors.contains(a.employee.umId) && !hidden.contains(a.employee.umId + "/" + m.meetingId)) {
				rows.add(meetingRow(m));
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				return ((String) y.get("callStartTime")).compareTo((String) x.get("callStartTime"));
			}
		});
		int from = Math.min((page - 1) * size, rows.size());
		Map<String, Object> r = result(c, OK, "OK");
		r.put("curPageNum", page);
		r.put("dataCount", rows.size());
		r.put("pageCount", (rows.size() + size - 1) / size);
		r.put("value", rows.subList(from, Math.min(from + size, rows.size())));
		c.json(r);
	}

	static Map<String, Object> point(Backend b, CallLog l) {
		Seed.Employee peer = bySipCode(b, l.guestCode);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("contactLogId", l.id);
		m.put("guestCode", l.guestCode);
		m.put("guestName", l.guestName);
		m.put("guestUm", peer == null ? null : peer.umId);
		m.put("callLength", l.callLength);
		m.put("callStartTime", l.callStartTime);
		m.put("callEndTime", l.callEndTime);
		m.put("callStatu", l.callStatu);
		return m;
	}

	static Map<String, Object> meetingRow(Meeting m) {
		long start = System.currentTimeMillis() - m.startMinutesAgo * 60000L;
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("isMeeting", 1);
		row.put("meetingId", m.meetingId);
		row.put("meetingName", m.meetingName);
		row.put("meetingStatus", m.meetingStatus);
		row.put("callStartTime", Backend.formatTime(start));
		row.put("callEndTime", Backend.formatTime(start + m.minutes * 60000L));
		row.put("callLength", String.format("%02d:%02d:00", m.minutes / 60, m.minutes % 60));
		row.put("callStatu", 1);
		return row;
	}

	/** hostCode (the user's SIP number), guestCode: removes every call of the user with that number. */
	static void deletePoint(Backend b, Backend.Call c) throws Exception {
		Backend.Account a = user(b, c, null);
		if (a == null) {
			return;
		}
		String hostCode = c.param("hostCode");
		String guestCode = c.param("guestCode");
		int removed = 0;
		if (hostCode != null && hostCode.equals(cornet(a))) {
			for (int i = logs.size() - 1; i >= 0; i--) {
				CallLog l = logs.get(i);
				if (l.owner.equals(a.employee.umId) && l.guestCode.equals(guestCode)) {
					logs.remove(i);
					removed++;
				}
			}
		}
		Map<String, Object> r = result(c, OK, "OK");
		r.put("value", removed > 0 ? 0 : 1);
		c.json(r);
	}

	/** hostCode (the user's SIP number), meetingID: removes the meeting from the user's history. */
	static void deleteMeeting(Backend b, Backend.Call c, List<Meeting> meetings) throws Exception {
		Backend.Account a = user(b, c, null);
		if (a == null) {
			return;
		}
		String hostCode = c.param("hostCode");
		Meeting m = meeting(meetings, c.param("meetingID"));
		boolean removed = hostCode != null && hostCode.equals(cornet(a)) && m != null
				&& m.actors.contains(a.employee.umId) && hidden.add(a.employee.umId + "/" + m.meetingId);
		Map<String, Object> r = result(c, OK, "OK");
		r.put("value", removed ? 0 : 1);
		c.json(r);
	}

	static Meeting meeting(List<Meeting> meetings, String id) {
		for (Meeting m : meetings) {
			if (m.meetingId.equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** hostUm, guestCode: every call of the user with that number, newest first. */
	static void pointInfo(Backend b, Backend.Call c) throws Exception {
		Backend.Account a = user(b, c, c.param("hostUm"));
		if (a == null) {
			return;
		}
		List<Map<String, Object>> value = new ArrayList<Map<String, Object>>();
		for (int i = logs.size() - 1; i >= 0; i--) {
			CallLog l = logs.get(i);
			if (l.owner.equals(a.employee.umId) && l.guestCode.equals(c.param("guestCode"))) {
				value.add(point(b, l));
			}
		}
		Map<String, Object> r = result(c, OK, "OK");
		r.put("value", value);
		c.json(r);
	}

	/** hostUm, meetingID: the meeting's name, sponsor and actors; 401901 for a meeting the user was not in. */
	static void meetingInfo(Backend b, Backend.Call c, List<Meeting> meetings) throws Exception {
		Backend.Account a = user(b, c, c.param("hostUm"));
		if (a == null) {
			return;
		}
		Meeting m = meeting(meetings, c.param("meetingID"));
		if (m == null || !m.actors.contains(a.employee.umId)) {
			c.json(result(c, 401901, "No such meeting."));
			return;
		}
		List<Map<String, Object>> value = new ArrayList<Map<String, Object>>();
		for (String um : m.actors) {
			Backend.Account actor = b.account(um);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("guestUm", um);
			row.put("guestName", actor == null ? um : actor.employee.umName);
			row.put("guestCode", actor == null ? null : cornet(actor));
			value.add(row);
		}
		Backend.Account sponsor = b.account(m.sponsorUm);
		Map<String, Object> r = result(c, OK, "OK");
		r.put("meetingName", m.meetingName);
		r.put("sponsorUm", m.sponsorUm);
		r.put("sponsorName", sponsor == null ? m.sponsorUm : sponsor.employee.umName);
		r.put("value", value);
		c.json(r);
	}
}
