/* Replacement HTTP backend: the meeting-room booking server of com.daldelin (NetControl), at moHost
 * "/svcm/servlet/<request>". Each request is a POST whose body is the JSON of the client's In bean; the answer is
 * {"code":0,"msg":"","data":{...}} on success, or a non-zero code with the message the app shows. Users are the
 * seeded UM accounts (single sign-on by UM id: login takes no password) with booking rights from
 * stubs/booking-seed.json, which also holds the places, series, rooms, 快乐平安 mobile terminals and the seeded
 * conferences. Conferences live in memory: their state follows their times (booked, in progress, done), their
 * stop, and the approvals of rooms that need one; a room or terminal is never booked twice at one time. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BookingApi {

	static final String PATH = "/svcm/servlet/";

	/** Room approval states, as the client reads RoomInfo.status in a conference. */
	static final int NO_APPROVAL = 0, APPROVED = 1, WAITING = 2, REJECTED = 3;

	/** Conference states (Conference.status). */
	static final int BOOKED = 1, DOING = 3, DONE = 4, NEED_APPROVE = 6;

	final Backend b;
	final BookingSeed seed;
	final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	final Map<String, Mobile> mobiles = new LinkedHashMap<String, Mobile>();
	final Map<String, Conf> confs = new LinkedHashMap<String, Conf>();
	/** token of a login -> UM id */
	final Map<String, String> tokens = new HashMap<String, String>();
	int nextId = 1001;

	static class BookingSeed {
		Rights defaultUser;
		Map<String, Rights> users;
		List<Series> series;
		List<Province> provinces;
		List<Room> rooms;
		List<Mobile> mobiles;
		List<SeedConf> conferences;
	}

	static class Rights {
		String levelId;
		String seriesId;
		int ifBookMobileTerm;
		int ifBookIPConf;
		String confType;
		int ipMax;
		int videoConfPreMinutes;
		int modifyConfPreMinutes;
		int delConfPreMinutes;
		String confMaxTime;
	}

	static class Series {
		String seriesId;
		String seriesName;
	}

	static class Province {
		String provinceCode;
		String provinceName;
		List<City> cities;
	}

	static class City {
		String cityCode;
		String cityName;
		List<Borough> boroughs;
	}

	static class Borough {
		String boroughCode;
		String boroughName;
	}

	static class Room {
		String roomId;
		String roomName;
		String alias;
		String address;
		String roomManager;
		String IfTerminal;
		int roomType;
		String roomApprove;
		String approveUserName1;
		String seriesId;
		String levelId;
		String provinceCode;
		String cityCode;
		String boroughCode;
		int capacity;

		boolean isVideo() {
			return "1".equals(IfTerminal) || "3".equals(IfTerminal);
		}

		boolean needsApproval() {
			return "1".equals(roomApprove);
		}
	}

	static class Mobile {
		String id;
		String name;
		String um;
		String number;
	}

	static class SeedConf {
		String conferName;
		String owner;
		String telephone;
		int videoSet;
		List<String> rooms;
		List<String> approved;
		Integer day;
		String at;
		Integer fromNowMinutes;
		int minutes;
	}

	/** A room of a conference with its approval. */
	static class Booking {
		Room room;
		String confBoardroomId;
		int approve;
	}

	static class Conf {
		String id;
		String name;
		String owner;
		String telephone = "";
		long start;
		long end;
		boolean stopped;
		boolean immediate;
		/** 1 video, 0 local */
		int videoSet;
		List<Booking> rooms = new ArrayList<Booking>();
		List<Mobile> mobiles = new ArrayList<Mobile>();
		List<String> ips = new ArrayList<String>();
		List<String> authorized = new ArrayList<String>();
		String password = "";
		String memo = "";
		String leader = "";
		String leaderRoom = "";
		int participatorNumber;
	}

	/** A refused request: its code and the message shown to the user. */
	static class Refused extends Exception {
		final int code;

		Refused(int code, String message) {
			super(message);
			this.code = code;
		}

		Refused(String message) {
			this(1, message);
		}
	}

	interface Request {
		Object answer(String um, JsonObject in) throws Refused;
	}

	BookingApi(Backend b, BookingSeed seed) {
		this.b = b;
		this.seed = seed;
		for (Room r : seed.rooms) {
			rooms.put(r.roomId, r);
		}
		for (Mobile m : seed.mobiles) {
			mobiles.put(m.id, m);
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long now = System.currentTimeMillis();
		for (SeedConf s : seed.conferences) {
			Conf c = new Conf();
			c.id = newId();
			c.name = s.conferName;
			c.owner = s.owner;
			c.telephone = s.telephone;
			c.videoSet = s.videoSet;
			if (s.fromNowMinutes != null) {
				c.start = now + s.fromNowMinutes * 60000L;
				if (c.start < today.getTimeInMillis() && c.start + s.minutes * 60000L > now) {
					// a meeting running now starts today: the client lists running meetings from today on
					c.start = today.getTimeInMillis();
				}
			} else {
				String[] hm = s.at.split(":");
				c.start = today.getTimeInMillis() + s.day * 86400000L + Integer.parseInt(hm[0]) * 3600000L
						+ Integer.parseInt(hm[1]) * 60000L;
			}
			c.end = c.start + s.minutes * 60000L;
			for (String roomId : s.rooms) {
				Booking k = book(rooms.get(roomId));
				if (k.approve == WAITING && s.approved != null && s.approved.contains(roomId)) {
					k.approve = APPROVED;
				}
				c.rooms.add(k);
			}
			confs.put(c.id, c);
		}
	}

	static void register(Backend b) throws IOException {
		File backendSeed = new File(System.getProperty("backend.seed", "stubs/backend-seed.json"));
		File file = new File(backendSeed.getAbsoluteFile().getParentFile(), "booking-seed.json");
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		new BookingApi(b, b.gson.fromJson(text, BookingSeed.class)).routes();
	}

	void routes() {
		route("login", false, new Request() {
			public Object answer(String um, JsonObject in) throws Refused {
				return login(in);
			}
		});
		route("placeList", true, new Request() {
			public Object answer(String um, JsonObject in) {
				return one("provinceList", placeList());
			}
		});
		route("roomListByPlace", true, new Request() {
			public Object answer(String um, JsonObject in) {
				return one("roomList", roomListByPlace(in));
			}
		});
		route("roomSearch", true, new Request() {
			public Object answer(String um, JsonObject in) {
				return one("roomList", roomSearch(in));
			}
		});
		route("mobileTermList", true, new Request() {
			public Object answer(String um, JsonObject in) {
				List<Object> list = new ArrayList<Object>();
				for (Mobile m : mobiles.values()) {
					list.add(mobileJson(m));
				}
				return one("mobileTermList", list);
			}
		});
		route("seriesList", true, new Request() {
			public Object answer(String um, JsonObject in) {
				return one("seriesList", seed.series);
			}
		});
		route("searchcity", true, new Request() {
			public Object answer(String um, JsonObject in) {
				return searchCity(in);
			}
		});
		route("startConfer", true, new Request() {
			public Object answer(String um, JsonObject in) throws Refused {
				return one("conferId", startConfer(um, in));
			}
		});
		route("addTerm", true, new Request() {
			public Object answer(String um, JsonObject in) throws Refused {
				addTerm(um, in);
				return new JsonObject();
			}
		});
		route("bookingConferListByMobile", true, new Request() {
			public Object answer(String um, JsonObject in) throws Refused {
				return one("conferenceList", conferList(um, in, intv(in, "status", BOOKED)));
			}
		});
		route("hisConferList", true, new Request() {
			public Object answer(String um, JsonObject in) throws Refused {
				return one("conferenceList", conferList(um, in, DONE));
			}
		});
		route("getConfInfo", true, new Request() {
			public Object answer(String um, JsonObject in) throws Refused {
				Conf c = conf(in);
				if (!mayManage(um, c) && !approves(um, c)) {
					throw new Refused("无权查看该会议");
				}
				return confJson(c);
			}
		});
		route("extendTime", true, new Request() {
			public Object answer(String um, JsonObject in) throws Refused {
				extendTime(um, in);
				return new JsonObject();
			}
		});
		route("stopConfer", true, new Request() {
			public Object answer(String um, JsonObject in) throws Refused {
				Conf c = managed(um, in);
				if (status(c) != DOING) {
					throw new Refused("会议不在召开中");
				}
				c.stopped = true;
				c.end = System.currentTimeMillis();
				return new JsonObject();
			}
		});
		route("authorizeConf", true, new Request() {
			public Object answer(String um, JsonObject in) throws Refused {
				authorize(um, in);
				return new JsonObject();
			}
		});
		route("deleteConfer", true, new Request() {
			public Object answer(String um, JsonObject in) throws Refused {
				Conf c = managed(um, in);
				int status = status(c);
				if (status != BOOKED && status != NEED_APPROVE) {
					throw new Refused("会议已开始, 不能删除");
				}
				int minutes = rights(um).delConfPreMinutes;
				if (c.start - System.currentTimeMillis() < minutes * 60000L) {
					throw new Refused("会议开始前" + minutes + "分钟内不能删除");
				}
				confs.remove(c.id);
				return new JsonObject();
			}
		});
		route("pendingApproveConfList", true, new Request() {
			public Object answer(String um, JsonObject in) {
				return one("conferenceList", pending(um));
			}
		});
		route("approveConf", true, new Request() {
			public Object answer(String um, JsonObject in) throws Refused {
				approve(um, in);
				return new JsonObject();
			}
		});
		route("termConferListByMobile", true, new Request() {
			public Object answer(String um, JsonObject in) throws Refused {
				return one("roomList", termConferList(in));
			}
		});
		route("updateConfer", true, new Request() {
			public Object answer(String um, JsonObject in) throws Refused {
				updateConfer(um, in);
				return new JsonObject();
			}
		});
	}

	void route(String name, final boolean needsToken, final Request request) {
		b.route(PATH + name, new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				String body = new String(Backend.readAll(c.exchange.getRequestBody()), StandardCharsets.UTF_8);
				JsonElement parsed = body.trim().length() == 0 ? null : JsonParser.parseString(body);
				JsonObject in = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				try {
					String um = null;
					if (needsToken) {
						um = tokens.get(str(in, "token"));
						if (um == null) {
							throw new Refused(2, "登录已失效, 请重新进入会议预定");
						}
					}
					Object data = request.answer(um, in);
					answer.put("code", 0);
					answer.put("msg", "");
					answer.put("data", data);
				} catch (Refused e) {
					answer.put("code", e.code);
					answer.put("msg", e.getMessage());
				}
				c.json(answer);
			}
		});
	}

	// ---- requests

	Object login(JsonObject in) throws Refused {
		Backend.Account a = b.account(str(in, "userName"));
		if (a == null) {
			throw new Refused("UM号" + str(in, "userName") + "不存在");
		}
		if (a.locked) {
			throw new Refused("UM号" + a.employee.umId + "已锁定");
		}
		String um = a.employee.umId;
		String token = b.newToken();
		tokens.put(token, um);
		Rights r = rights(um);
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("userType", str(in, "userType"));
		user.put("userName", um);
		user.put("levelId", r.levelId);
		user.put("menudef", "");
		user.put("token", token);
		user.put("ifBookMobileTerm", r.ifBookMobileTerm);
		user.put("ifBookIPConf", r.ifBookIPConf);
		user.put("ifReplaceConf", "0");
		user.put("confType", r.confType);
		user.put("seriesId", r.seriesId);
		user.put("ipMax", r.ipMax);
		user.put("videoConfPreMinutes", r.videoConfPreMinutes);
		user.put("delConfPreMinutes", r.delConfPreMinutes);
		user.put("modifyConfPreMinutes", r.modifyConfPreMinutes);
		user.put("confMaxTime", r.confMaxTime);
		user.put("publickey", "");
		boolean approver = false;
		for (Room room : rooms.values()) {
			approver |= um.equalsIgnoreCase(room.approveUserName1);
		}
		Map<String, Object> roles = new LinkedHashMap<String, Object>();
		for (String role : Arrays.asList("sysManager", "sysManager1", "confControlAdmin", "privilegedUser", "approveAdmin",
				"recordingAdmin", "regularConfAdmin", "boardroomAdmin")) {
			roles.put(role, role.equals("approveAdmin") && approver ? 1 : 0);
		}
		user.put("userRoleList", roles);
		return user;
	}

	List<Object> placeList() {
		List<Object> provinces = new ArrayList<Object>();
		for (Province p : seed.provinces) {
			List<Object> cities = new ArrayList<Object>();
			for (City c : p.cities) {
				cities.add(city(c));
			}
			Map<String, Object> m = province(p);
			m.put("cityList", cities);
			provinces.add(m);
		}
		return provinces;
	}

	/** Rooms of the places (comma-separated province and city codes), or matching a name or short number;
	 * a video meeting (confType 1) gets only video rooms. */
	List<Object> roomListByPlace(JsonObject in) {
		List<String> provinceCodes = codes(str(in, "provinceCode"));
		List<String> cityCodes = codes(str(in, "cityCode"));
		String name = str(in, "roomName");
		String alias = str(in, "alias");
		boolean video = intv(in, "confType", 2) == 1;
		List<Object> list = new ArrayList<Object>();
		for (Room r : rooms.values()) {
			if (!cityCodes.isEmpty() ? !cityCodes.contains(r.cityCode)
					: !provinceCodes.isEmpty() && !provinceCodes.contains(r.provinceCode)) {
				continue;
			}
			if ((name.length() > 0 || alias.length() > 0) && !(name.length() > 0 && contains(r.roomName, name))
					&& !(alias.length() > 0 && contains(r.alias, alias))) {
				continue;
			}
			if (video && !r.isVideo()) {
				continue;
			}
			list.add(roomJson(r, 0));
		}
		return list;
	}

	/** Rooms whose name contains roomName, or whose short number contains alias; all rooms for neither. */
	List<Object> roomSearch(JsonObject in) {
		String name = str(in, "roomName");
		String alias = str(in, "alias");
		List<Object> list = new ArrayList<Object>();
		for (Room r : rooms.values()) {
			if (name.length() > 0 && !contains(r.roomName, name) || alias.length() > 0 && !contains(r.alias, alias)) {
				continue;
			}
			list.add(roomJson(r, 0));
		}
		return list;
	}

	/** The organisation levels, one at a time: the provinces of a series, the cities of a province and the
	 * boroughs of a city ("0" = not chosen), counting only places with rooms of the series. */
	Object searchCity(JsonObject in) {
		String seriesId = str(in, "seriesId");
		String provinceCode = str(in, "provinceCode");
		String cityCode = str(in, "cityCode");
		List<Object> provinces = new ArrayList<Object>();
		List<Object> cities = new ArrayList<Object>();
		List<Object> boroughs = new ArrayList<Object>();
		for (Province p : seed.provinces) {
			boolean hasRooms = false;
			for (City c : p.cities) {
				boolean cityHasRooms = false;
				for (Borough bo : c.boroughs) {
					boolean boroughHasRooms = false;
					for (Room r : rooms.values()) {
						boroughHasRooms |= bo.boroughCode.equals(r.boroughCode) && chosen(seriesId, r.seriesId);
					}
					if (boroughHasRooms && c.cityCode.equals(cityCode)) {
						Map<String, Object> m = new LinkedHashMap<String, Object>();
						m.put("boroughCode", bo.boroughCode);
						m.put("boroughName", bo.boroughName);
						boroughs.add(m);
					}
					cityHasRooms |= boroughHasRooms;
				}
				if (cityHasRooms && p.provinceCode.equals(provinceCode)) {
					cities.add(city(c));
				}
				hasRooms |= cityHasRooms;
			}
			if (hasRooms) {
				provinces.add(province(p));
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("provinceList", provinces);
		m.put("cityList", cities);
		m.put("boroughList", boroughs);
		return m;
	}

	String startConfer(String um, JsonObject in) throws Refused {
		Rights r = rights(um);
		Conf c = new Conf();
		c.owner = um;
		c.telephone = b.account(um).employee.ipTel;
		c.name = str(in, "conferName").trim();
		if (c.name.length() == 0) {
			throw new Refused("请输入会议名称");
		}
		c.videoSet = intv(in, "videoSet", 0) == 1 ? 1 : 0;
		c.immediate = intv(in, "conferType", 2) == 1;
		long now = System.currentTimeMillis();
		if (c.immediate) {
			if (!csv(r.confType).contains("1")) {
				throw new Refused("您没有召开即时会议的权限");
			}
			c.start = now;
		} else {
			c.start = time(str(in, "startTime"));
			if (c.start < now - 60000L) {
				throw new Refused("会议开始时间已过");
			}
		}
		c.end = c.start + duration(in);
		terminals(c, r, str(in, "termIds"), str(in, "ipdesc"), null);
		c.id = newId();
		confs.put(c.id, c);
		return c.id;
	}

	void addTerm(String um, JsonObject in) throws Refused {
		Conf c = managed(um, in);
		int status = status(c);
		if (status == DONE) {
			throw new Refused("会议已结束");
		}
		List<Room> added = new ArrayList<Room>();
		for (String id : codes(str(in, "termIds"))) {
			Room room = rooms.get(id);
			if (room == null) {
				throw new Refused("会议室" + id + "不存在");
			}
			if (holds(c, id)) {
				throw new Refused(room.roomName + "已在会议中");
			}
			if (c.videoSet == 1 && !room.isVideo()) {
				throw new Refused(room.roomName + "不是视频会议室");
			}
			added.add(room);
		}
		if (added.isEmpty()) {
			throw new Refused("请选择会议室");
		}
		if (c.videoSet == 0) {
			throw new Refused("本地会议只能有一个会议室");
		}
		long from = Math.max(c.start, System.currentTimeMillis());
		checkFree(added, Collections.<Mobile>emptyList(), from, c.end, c);
		for (Room room : added) {
			c.rooms.add(book(room));
		}
	}

	/** The caller's meetings (booked or authorized to them) in a state, starting within the dates. */
	List<Object> conferList(String um, JsonObject in, int status) throws Refused {
		long from = day(str(in, "startTime"));
		long to = day(str(in, "endTime")) + 86400000L;
		List<Conf> list = new ArrayList<Conf>();
		for (Conf c : confs.values()) {
			if (mayManage(um, c) && status(c) == status && c.start >= from && c.start < to) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Conf>() {
			public int compare(Conf x, Conf y) {
				return Long.compare(x.start, y.start);
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Conf c : list) {
			out.add(confJson(c));
		}
		return out;
	}

	void extendTime(String um, JsonObject in) throws Refused {
		Conf c = managed(um, in);
		if (status(c) != DOING) {
			throw new Refused("会议不在召开中");
		}
		int minutes = intv(in, "durationMin", 0);
		if (minutes <= 0) {
			throw new Refused("请选择延时时长");
		}
		long end = c.end + minutes * 60000L;
		checkFree(liveRooms(c), c.mobiles, c.end, end, c);
		c.end = end;
	}

	void authorize(String um, JsonObject in) throws Refused {
		List<String> users = new ArrayList<String>();
		for (String name : codes(str(in, "userNames"))) {
			Backend.Account a = b.account(name);
			if (a == null) {
				throw new Refused("UM号" + name + "不存在");
			}
			users.add(a.employee.umId);
		}
		if (users.isEmpty()) {
			throw new Refused("请填写UM号");
		}
		for (String id : codes(str(in, "conferIds"))) {
			Conf c = confs.get(id);
			if (c == null) {
				throw new Refused("会议不存在");
			}
			if (!c.owner.equals(um)) {
				throw new Refused("只能授权自己预定的会议");
			}
			for (String user : users) {
				if (!user.equals(c.owner) && !c.authorized.contains(user)) {
					c.authorized.add(user);
				}
			}
		}
	}

	/** One entry per room waiting for the caller's approval. */
	List<Object> pending(String um) {
		List<Object> list = new ArrayList<Object>();
		for (Conf c : confs.values()) {
			if (status(c) == DONE) {
				continue;
			}
			for (Booking k : c.rooms) {
				if (k.approve == WAITING && um.equalsIgnoreCase(k.room.approveUserName1)) {
					Map<String, Object> m = confJson(c);
					m.put("roomId", k.room.roomId);
					m.put("roomName", k.room.roomName);
					m.put("confBoardroomId", k.confBoardroomId);
					list.add(m);
				}
			}
		}
		return list;
	}

	/** confBoardroomIds: "roomId,confBoardroomId,conferId" (more rooms: more such triples). */
	void approve(String um, JsonObject in) throws Refused {
		List<String> ids = codes(str(in, "confBoardroomIds"));
		if (ids.isEmpty() || ids.size() % 3 != 0) {
			throw new Refused("请选择要审批的会议室");
		}
		int decision = intv(in, "approveStatus", 0) == 1 ? APPROVED : REJECTED;
		for (int i = 0; i < ids.size(); i += 3) {
			Conf c = confs.get(ids.get(i + 2));
			Booking booking = null;
			if (c != null) {
				for (Booking k : c.rooms) {
					if (k.confBoardroomId.equals(ids.get(i + 1)) && k.room.roomId.equals(ids.get(i))) {
						booking = k;
					}
				}
			}
			if (booking == null) {
				throw new Refused("会议或会议室不存在");
			}
			if (!um.equalsIgnoreCase(booking.room.approveUserName1)) {
				throw new Refused("您不是" + booking.room.roomName + "的审批人");
			}
			if (booking.approve != WAITING) {
				throw new Refused(booking.room.roomName + "已审批");
			}
			if (status(c) == DONE) {
				throw new Refused("会议已结束");
			}
			booking.approve = decision;
		}
	}

	/** Rooms matching the filters ("0" or "" = any), each with the bookings of the day of startTime; with
	 * boardroomState 0 only rooms free between startTime and endTime. */
	List<Object> termConferList(JsonObject in) throws Refused {
		long from = time(str(in, "startTime"));
		long to = time(str(in, "endTime"));
		long dayStart = day(str(in, "startTime").substring(0, Math.min(10, str(in, "startTime").length())));
		String name = str(in, "roomName");
		String[] capacity = str(in, "capacity").split(",");
		int low = capacity.length == 2 ? Integer.parseInt(capacity[0].trim()) : 0;
		int high = capacity.length == 2 ? Integer.parseInt(capacity[1].trim()) : 0;
		int terminal = intv(in, "roomIfTerminal", 2);
		boolean all = intv(in, "boardroomState", 1) == 1;
		List<Object> list = new ArrayList<Object>();
		for (Room r : rooms.values()) {
			if (name.length() > 0 && !contains(r.roomName, name) || !chosen(str(in, "levelId"), r.levelId)
					|| !chosen(str(in, "seriesId"), r.seriesId) || !chosen(str(in, "provinceCode"), r.provinceCode)
					|| !chosen(str(in, "cityCode"), r.cityCode) || !chosen(str(in, "boroughCode"), r.boroughCode)
					|| (low > 0 && r.capacity <= low) || (high > 0 && r.capacity > high)
					|| (terminal == 1 && !r.isVideo()) || (terminal == 0 && r.isVideo())) {
				continue;
			}
			List<Object> confList = new ArrayList<Object>();
			boolean free = true;
			for (Conf c : confs.values()) {
				for (Booking k : c.rooms) {
					if (k.room != r || k.approve == REJECTED) {
						continue;
					}
					free &= !(c.start < to && c.end > from);
					if (c.start < dayStart + 86400000L && c.end > dayStart) {
						Map<String, Object> m = new LinkedHashMap<String, Object>();
						m.put("confName", c.name);
						m.put("startTime", Backend.formatTime(c.start));
						m.put("endTime", Backend.formatTime(c.end));
						m.put("approveStatus", k.approve == WAITING ? 0 : 1);
						m.put("accountName", b.account(c.owner).employee.umName);
						m.put("telephone", c.telephone);
						confList.add(m);
					}
				}
			}
			if (all || free) {
				Map<String, Object> m = roomJson(r, 0);
				m.put("confList", confList);
				list.add(m);
			}
		}
		return list;
	}

	void updateConfer(String um, JsonObject in) throws Refused {
		Conf c = managed(um, in);
		int status = status(c);
		if (status != BOOKED && status != NEED_APPROVE) {
			throw new Refused("会议已开始, 不能修改");
		}
		Rights r = rights(um);
		long now = System.currentTimeMillis();
		if (c.start - now < r.modifyConfPreMinutes * 60000L) {
			throw new Refused("会议开始前" + r.modifyConfPreMinutes + "分钟内不能修改");
		}
		Conf changed = new Conf();
		changed.name = str(in, "conferName").trim();
		if (changed.name.length() == 0) {
			throw new Refused("请输入会议名称");
		}
		changed.start = time(str(in, "startTime"));
		if (changed.start < now - 60000L) {
			throw new Refused("会议开始时间已过");
		}
		changed.end = changed.start + duration(in);
		changed.videoSet = intv(in, "videoSet", c.videoSet) == 1 ? 1 : 0;
		terminals(changed, r, str(in, "termIds"), str(in, "ipdesc"), c);
		c.name = changed.name;
		c.start = changed.start;
		c.end = changed.end;
		c.videoSet = changed.videoSet;
		c.rooms = changed.rooms;
		c.mobiles = changed.mobiles;
		c.ips = changed.ips;
		c.password = str(in, "confPassword");
		c.memo = str(in, "conferMemo");
		c.telephone = str(in, "phone");
		c.leader = str(in, "leader");
		c.leaderRoom = str(in, "leaderRoom");
		c.participatorNumber = intv(in, "participatorNumber", 0);
	}

	// ---- conferences

	/** Fills c's rooms, mobiles and IP phones from the request, checking the rights and that every room
	 * and terminal is free for c's time; a room c already had keeps its approval. */
	void terminals(Conf c, Rights r, String termIds, String ipdesc, Conf old) throws Refused {
		List<Room> roomList = new ArrayList<Room>();
		List<Mobile> mobileList = new ArrayList<Mobile>();
		for (String id : codes(termIds)) {
			if (rooms.containsKey(id)) {
				roomList.add(rooms.get(id));
			} else if (mobiles.containsKey(id)) {
				mobileList.add(mobiles.get(id));
			} else {
				throw new Refused("会场" + id + "不存在");
			}
		}
		if (roomList.isEmpty()) {
			throw new Refused("请选择会议室");
		}
		if (c.videoSet == 0 && roomList.size() > 1) {
			throw new Refused("本地会议只能选择一个会议室");
		}
		for (Room room : roomList) {
			if (c.videoSet == 1 && !room.isVideo()) {
				throw new Refused(room.roomName + "不是视频会议室");
			}
		}
		if (!mobileList.isEmpty() && r.ifBookMobileTerm != 1) {
			throw new Refused("您没有预定快乐平安终端的权限");
		}
		for (String ip : ipdesc.trim().split("\\s+")) {
			if (ip.length() > 0) {
				c.ips.add(ip);
			}
		}
		if (!c.ips.isEmpty() && r.ifBookIPConf != 1) {
			throw new Refused("您没有预定IP电话的权限");
		}
		if (c.ips.size() > r.ipMax && !c.ips.isEmpty()) {
			throw new Refused("IP电话最多" + r.ipMax + "个");
		}
		checkFree(roomList, mobileList, c.start, c.end, old);
		for (Room room : roomList) {
			Booking kept = null;
			if (old != null) {
				for (Booking k : old.rooms) {
					if (k.room == room && k.approve != REJECTED) {
						kept = k;
					}
				}
			}
			c.rooms.add(kept != null ? kept : book(room));
		}
		c.mobiles.addAll(mobileList);
	}

	/** Refuses when another meeting holds one of the rooms or terminals between from and to. */
	void checkFree(List<Room> roomList, List<Mobile> mobileList, long from, long to, Conf except) throws Refused {
		for (Conf o : confs.values()) {
			if (o == except || o.stopped || !(o.start < to && o.end > from)) {
				continue;
			}
			for (Room room : roomList) {
				if (holds(o, room.roomId)) {
					throw new Refused(room.roomName + "在" + Backend.formatTime(Math.max(from, o.start)).substring(0, 16)
							+ "已被预定 (" + o.name + ")");
				}
			}
			for (Mobile m : mobileList) {
				if (o.mobiles.contains(m)) {
					throw new Refused("终端" + m.name + "在该时间已被占用 (" + o.name + ")");
				}
			}
		}
	}

	boolean holds(Conf c, String roomId) {
		for (Booking k : c.rooms) {
			if (k.room.roomId.equals(roomId) && k.approve != REJECTED) {
				return true;
			}
		}
		return false;
	}

	List<Room> liveRooms(Conf c) {
		List<Room> list = new ArrayList<Room>();
		for (Booking k : c.rooms) {
			if (k.approve != REJECTED) {
				list.add(k.room);
			}
		}
		return list;
	}

	Booking book(Room room) {
		Booking k = new Booking();
		k.room = room;
		k.confBoardroomId = "B" + nextId++;
		k.approve = room.needsApproval() ? WAITING : NO_APPROVAL;
		return k;
	}

	int status(Conf c) {
		long now = System.currentTimeMillis();
		if (c.stopped || now >= c.end) {
			return DONE;
		}
		for (Booking k : c.rooms) {
			if (k.approve == WAITING) {
				return NEED_APPROVE;
			}
		}
		return now >= c.start ? DOING : BOOKED;
	}

	boolean mayManage(String um, Conf c) {
		return c.owner.equals(um) || c.authorized.contains(um);
	}

	boolean approves(String um, Conf c) {
		for (Booking k : c.rooms) {
			if (um.equalsIgnoreCase(k.room.approveUserName1)) {
				return true;
			}
		}
		return false;
	}

	Conf conf(JsonObject in) throws Refused {
		Conf c = confs.get(str(in, "conferId"));
		if (c == null) {
			throw new Refused("会议不存在");
		}
		return c;
	}

	Conf managed(String um, JsonObject in) throws Refused {
		Conf c = conf(in);
		if (!mayManage(um, c)) {
			throw new Refused("无权操作该会议");
		}
		return c;
	}

	Map<String, Object> confJson(Conf c) {
		List<Object> roomList = new ArrayList<Object>();
		List<Object> roomDetailList = new ArrayList<Object>();
		for (Booking k : c.rooms) {
			if (k.approve != REJECTED) {
				roomList.add(roomJson(k.room, k.approve));
			}
			Map<String, Object> detail = roomJson(k.room, k.approve);
			detail.put("confBoardroomId", k.confBoardroomId);
			roomDetailList.add(detail);
		}
		List<Object> mobileList = new ArrayList<Object>();
		for (Mobile m : c.mobiles) {
			mobileList.add(mobileJson(m));
		}
		List<Object> ipphoneList = new ArrayList<Object>();
		StringBuilder ipdesc = new StringBuilder();
		for (String ip : c.ips) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("number", ip);
			ipphoneList.add(m);
			ipdesc.append(ipdesc.length() > 0 ? " " : "").append(ip);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("conferId", c.id);
		m.put("conferName", c.name);
		int terminals = roomList.size() + c.mobiles.size() + c.ips.size();
		m.put("mediaType", c.videoSet == 0 ? 4 : !c.mobiles.isEmpty() || !c.ips.isEmpty() ? 3 : terminals <= 2 ? 1 : 2);
		// the client's conferType is the kind of meeting: 1 video, 2 local
		m.put("conferType", c.videoSet == 1 ? 1 : 2);
		m.put("status", status(c));
		m.put("isImmediately", c.immediate);
		m.put("startTime", Backend.formatTime(c.start));
		m.put("endTime", Backend.formatTime(c.end));
		m.put("durations", (int) ((c.end - c.start) / 60000L));
		m.put("accountName", b.account(c.owner).employee.umName);
		m.put("telephone", c.telephone);
		m.put("participatorNumber", c.participatorNumber);
		m.put("confPassword", c.password);
		m.put("confMemo", c.memo);
		m.put("meetingRoom", c.videoSet == 1 && !c.rooms.isEmpty() ? c.rooms.get(0).room.roomId : "");
		m.put("videoSet", c.videoSet);
		m.put("ipdesc", ipdesc.toString());
		m.put("ipTelephoneNumber", c.ips.size());
		m.put("leader", c.leader);
		m.put("leaderRoom", c.leaderRoom);
		m.put("department", b.orgName(b.account(c.owner).employee.orgCode));
		m.put("roomList", roomList);
		m.put("roomDetailList", roomDetailList);
		m.put("mobileTermList", mobileList);
		m.put("ipphoneList", ipphoneList);
		return m;
	}

	Map<String, Object> roomJson(Room r, int status) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("roomId", r.roomId);
		m.put("roomName", r.roomName);
		m.put("alias", r.alias);
		m.put("address", r.address);
		m.put("roomManager", r.roomManager);
		m.put("IfTerminal", r.IfTerminal);
		m.put("roomType", r.roomType);
		m.put("termType", 1);
		m.put("roomApprove", r.needsApproval() ? "1" : "0");
		m.put("approveUserName1", r.approveUserName1 != null ? r.approveUserName1 : "");
		m.put("status", status);
		m.put("largeOnes", String.valueOf(r.capacity));
		for (Series s : seed.series) {
			if (s.seriesId.equals(r.seriesId)) {
				m.put("seriesName", s.seriesName);
			}
		}
		for (Province p : seed.provinces) {
			for (City c : p.cities) {
				if (c.cityCode.equals(r.cityCode)) {
					m.put("place_province_code", p.provinceCode);
					m.put("place_province_name", p.provinceName);
					m.put("place_city_code", c.cityCode);
					m.put("place_city_name", c.cityName);
				}
			}
		}
		return m;
	}

	/** A mobile terminal as the client reads it: roomName "name/UM/number". */
	static Map<String, Object> mobileJson(Mobile mobile) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("roomId", mobile.id);
		m.put("roomName", mobile.name + "/" + mobile.um + "/" + mobile.number);
		m.put("IfTerminal", "2");
		m.put("roomType", 2);
		m.put("termType", 2);
		m.put("status", 0);
		return m;
	}

	static Map<String, Object> province(Province p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("provinceCode", p.provinceCode);
		m.put("provinceName", p.provinceName);
		return m;
	}

	static Map<String, Object> city(City c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("cityCode", c.cityCode);
		m.put("cityName", c.cityName);
		return m;
	}

	// ---- values

	Rights rights(String um) {
		Rights r = seed.users.get(um);
		return r != null ? r : seed.defaultUser;
	}

	String newId() {
		return "C" + nextId++;
	}

	static Map<String, Object> one(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	static String str(JsonObject in, String key) {
		JsonElement e = in.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** A number, sent as a number or as numeric text. */
	static int intv(JsonObject in, String key, int fallback) {
		String s = str(in, key).trim();
		try {
			return s.length() == 0 ? fallback : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Comma-separated values without blanks. */
	static List<String> codes(String s) {
		List<String> list = new ArrayList<String>();
		for (String part : s.split(",")) {
			if (part.trim().length() > 0) {
				list.add(part.trim());
			}
		}
		return list;
	}

	static List<String> csv(String s) {
		return codes(s == null ? "" : s);
	}

	/** A filter value: "0" or "" chooses everything. */
	static boolean chosen(String filter, String value) {
		return filter.length() == 0 || filter.equals("0") || filter.equals(value);
	}

	static boolean contains(String value, String part) {
		return value != null && value.toLowerCase().contains(part.trim().toLowerCase());
	}

	static long duration(JsonObject in) throws Refused {
		long minutes = intv(in, "durationHour", 0) * 60L + intv(in, "durationMinute", 0);
		if (minutes <= 0) {
			throw new Refused("会议结束时间必须晚于开始时间");
		}
		return minutes * 60000L;
	}

	static long time(String text) throws Refused {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (ParseException e) {
			throw new Refused("时间格式不正确: " + text);
		}
	}

	static long day(String text) throws Refused {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
		} catch (ParseException e) {
			throw new Refused("日期格式不正确: " + text);
		}
	}
}
