/* Replacement HTTP backend: the company address book (ContactServiceImpl, ShortMessageServiceImpl), answered
 * from the seeded organisations and employees. The org tree is Seed.orgs (parent codes), the people are the seeded
 * UM accounts, the reporting lines and address-book managers are the seed's "directory" section. Favourite
 * organisations are kept per account (Backend.Account.favorites, also read by ProfileApi's findByUmId.do).
 * Free SMS invites are not sent anywhere: they are logged and kept in sentInvites(). */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactApi {

	/** Address-list calls answer this code on success (ContactService.RESULT_CODE_CALL_SUCCESSFUL). */
	static final int OK = 400600;
	static final int NO_INFORMATION = 400601;
	static final int QUERY_NULL = 400604;
	static final int QUERY_NOT_CORRECT = 400606;

	private static final List<String> invites = new ArrayList<String>();

	static void register(final Backend b) {
		b.route("/mo/addressListInterface/getOrgAndPersonList.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				orgAndPersonList(b, c);
			}
		});
		b.route("/mo/addressListInterface/searchPersonOrOrg.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				search(b, c);
			}
		});
		b.route("/mo/addressListInterface/getLinkmanInfo.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				linkmanInfo(b, c);
			}
		});
		b.route("/mo/orgCollect/add.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				addFavorite(b, c);
			}
		});
		b.route("/mo/orgCollect/delete.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				deleteFavorite(b, c);
			}
		});
		b.route("/mo/emp/getEmpHierarchyRelationship.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				hierarchy(b, c);
			}
		});
		b.route("/mo/sendPhoneSMS/sendFriendPushMessage.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				sendInvite(b, c);
			}
		});
	}

	/** The SMS invites sent so far, each as "phoneNO: text", oldest first. */
	public static List<String> sentInvites() {
		synchronized (invites) {
			return new ArrayList<String>(invites);
		}
	}

	/** The favourite organisation codes of a UM account on the running backend. */
	public static List<String> favorites(String umId) {
		Backend.Account a = Backend.get().account(umId);
		return a == null ? null : new ArrayList<String>(a.favorites);
	}

	/** deptId ("" = the top of the tree), currentPage, pageSize; answers 400600 with the sub-orgs and the people. */
	static void orgAndPersonList(Backend b, Backend.Call c) throws Exception {
		if (c.signedIn() == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		String deptId = c.param("deptId") == null ? "" : c.param("deptId").trim();
		if (deptId.length() > 0 && !b.orgs.containsKey(deptId)) {
			c.json(c.result(NO_INFORMATION, "No organisation " + deptId + "."));
			return;
		}
		List<Map<String, Object>> orgInfos = new ArrayList<Map<String, Object>>();
		for (Seed.Org o : b.orgs.values()) {
			if (deptId.equals(o.parent == null ? "" : o.parent)) {
				orgInfos.add(orgInfo(b, o));
			}
		}
		List<Map<String, Object>> userInfos = new ArrayList<Map<String, Object>>();
		for (Backend.Account a : b.accounts.values()) {
			if (deptId.equals(a.employee.orgCode)) {
				userInfos.add(personInfo(b, a.employee));
			}
		}
		userInfos = page(userInfos, c.param("currentPage"), c.param("pageSize"));
		Map<String, Object> r = c.result(OK, "OK");
		r.put("orgInfos", orgInfos);
		r.put("userInfos", userInfos);
		c.json(r);
	}

	/** query, pageSize; people by name or UM account and organisations by name, case-insensitive. */
	static void search(Backend b, Backend.Call c) throws Exception {
		if (c.signedIn() == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		String query = c.param("query") == null ? "" : c.param("query").trim().toLowerCase();
		if (query.length() == 0) {
			c.json(c.result(QUERY_NOT_CORRECT, "Enter a name or a department."));
			return;
		}
		List<Map<String, Object>> orgInfos = new ArrayList<Map<String, Object>>();
		for (Seed.Org o : b.orgs.values()) {
			if (o.name.toLowerCase().contains(query)) {
				orgInfos.add(orgInfo(b, o));
			}
		}
		List<Map<String, Object>> userInfos = new ArrayList<Map<String, Object>>();
		for (Backend.Account a : b.accounts.values()) {
			Seed.Employee e = a.employee;
			if (e.umName.toLowerCase().contains(query) || e.umName.replace(" ", "").toLowerCase().contains(query)
					|| e.umId.toLowerCase().equals(query)) {
				userInfos.add(personInfo(b, e));
			}
		}
		if (orgInfos.isEmpty() && userInfos.isEmpty()) {
			c.json(c.result(QUERY_NULL, "Nobody and no department matches \"" + c.param("query").trim() + "\"."));
			return;
		}
		Map<String, Object> r = c.result(OK, "OK");
		r.put("orgInfos", page(orgInfos, null, c.param("pageSize")));
		r.put("userInfos", page(userInfos, null, c.param("pageSize")));
		c.json(r);
	}

	/** umId, borrowOrg; answers 400600 with the person's card. */
	static void linkmanInfo(Backend b, Backend.Call c) throws Exception {
		if (c.signedIn() == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		Backend.Account a = b.account(c.param("umId"));
		if (a == null) {
			c.json(c.result(NO_INFORMATION, "No employee " + c.param("umId") + "."));
			return;
		}
		Map<String, Object> r = c.result(OK, "OK");
		r.put("value", personInfo(b, a.employee));
		c.json(r);
	}

	/** orgCode, orgName; answers 200, or 1 when the organisation is already a favourite. */
	static void addFavorite(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		String code = c.param("orgCode");
		if (code == null || !b.orgs.containsKey(code)) {
			c.json(c.result(404, "No organisation " + code + "."));
			return;
		}
		List<String> favorites = b.account(s.umId).favorites;
		if (favorites.contains(code)) {
			c.json(c.result(1, "Already in your favourites."));
			return;
		}
		favorites.add(code);
		c.json(c.result(200, "OK"));
	}

	/** orgCode; answers 200 whether or not it was a favourite. */
	static void deleteFavorite(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		b.account(s.umId).favorites.remove(c.param("orgCode"));
		c.json(c.result(200, "OK"));
	}

	/**
	 * umId, orgId; answers 200 with the person's manager (upLevel), the others under that manager (sameLevel), the
	 * people reporting to the person (lowerLevel) and the address-book managers of the nearest organisation, from
	 * orgId up the tree, that has any.
	 */
	static void hierarchy(Backend b, Backend.Call c) throws Exception {
		if (c.signedIn() == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		Backend.Account a = b.account(c.param("umId"));
		if (a == null) {
			c.json(c.result(404, "No employee " + c.param("umId") + "."));
			return;
		}
		JsonObject directory = b.seedJson.has("directory") ? b.seedJson.getAsJsonObject("directory") : new JsonObject();
		JsonObject managers = directory.has("managers") ? directory.getAsJsonObject("managers") : new JsonObject();
		String umId = a.employee.umId;
		String manager = managers.has(umId) ? managers.get(umId).getAsString() : null;

		List<Map<String, Object>> upLevel = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> sameLevel = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> lowerLevel = new ArrayList<Map<String, Object>>();
		if (manager != null && b.account(manager) != null) {
			upLevel.add(levelItem(b.account(manager).employee));
		}
		for (Backend.Account o : b.accounts.values()) {
			String m = managers.has(o.employee.umId) ? managers.get(o.employee.umId).getAsString() : null;
			if (m == null) {
				continue;
			}
			if (manager != null && m.equalsIgnoreCase(manager)) {
				sameLevel.add(levelItem(o.employee));
			}
			if (m.equalsIgnoreCase(umId)) {
				lowerLevel.add(levelItem(o.employee));
			}
		}

		List<Map<String, Object>> addressManagers = new ArrayList<Map<String, Object>>();
		JsonObject byOrg = directory.has("addressManagers") ? directory.getAsJsonObject("addressManagers") : new JsonObject();
		String org = c.param("orgId") != null && b.orgs.containsKey(c.param("orgId")) ? c.param("orgId") : a.employee.orgCode;
		for (int guard = 0; org != null && org.length() > 0 && guard < 100 && addressManagers.isEmpty(); guard++) {
			if (byOrg.has(org)) {
				for (JsonElement id : byOrg.getAsJsonArray(org)) {
					Backend.Account m = b.account(id.getAsString());
					if (m != null) {
						Map<String, Object> item = new LinkedHashMap<String, Object>();
						item.put("surName", m.employee.umName);
						item.put("uid", m.employee.umId);
						item.put("orgName", b.orgName(m.employee.orgCode));
						addressManagers.add(item);
					}
				}
			}
			Seed.Org o = b.orgs.get(org);
			org = o == null ? null : o.parent;
		}

		Map<String, Object> value = new LinkedHashMap<String, Object>();
		value.put("lowerLevel", lowerLevel);
		value.put("sameLevel", sameLevel);
		value.put("upLevel", upLevel);
		value.put("addressManagers", addressManagers);
		Map<String, Object> r = c.result(200, "OK");
		r.put("value", value);
		c.json(r);
	}

	/** phoneNO, tofriendId, tofriendName (the inviting user); answers 200 once the invite is "sent". */
	static void sendInvite(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		String phone = c.param("phoneNO") == null ? "" : c.param("phoneNO").replaceAll("[\\s-]", "");
		if (!phone.matches("(\\+?86)?1\\d{10}")) {
			c.json(c.result(400, "Not a mobile number: " + c.param("phoneNO")));
			return;
		}
		String name = c.param("tofriendName") != null ? c.param("tofriendName") : b.account(s.umId).employee.umName;
		String text = name + " (" + s.umId + ") invites you to MO, the staff app. Install it and sign in with your UM account.";
		synchronized (invites) {
			invites.add(phone + ": " + text);
		}
		Backend.log("SMS invite to " + phone + ": " + text);
		c.json(c.result(200, "OK"));
	}

	static Map<String, Object> orgInfo(Backend b, Seed.Org o) {
		boolean leaf = true;
		for (Seed.Org x : b.orgs.values()) {
			if (o.code.equals(x.parent)) {
				leaf = false;
				break;
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("LEAFED", leaf ? "1" : "0");
		m.put("ORG_CODE", o.code);
		m.put("ORG_NAME", o.name);
		m.put("UP_ORG_CODE", o.parent);
		return m;
	}

	/** A PersonInfo: office line and IP phone, mobile, mail, title, the org, IM flag and the video-call number. */
	static Map<String, Object> personInfo(Backend b, Seed.Employee e) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("UID", e.umId);
		m.put("SURNAME", e.umName);
		m.put("TITLE", e.title);
		m.put("ORG_ID", e.orgCode);
		m.put("ORG_NAME", b.orgName(e.orgCode));
		m.put("EMAIL", e.email);
		m.put("MOBILE_NO", e.mobileNo);
		m.put("IP_NO_OFFICE", e.switchboard);
		m.put("IP_TEL", e.ipTel);
		m.put("imFlag", e.imFlag);
		if (e.rpad != null) {
			m.put("userSIP", e.rpad.cornet);
		}
		return m;
	}

	static Map<String, Object> levelItem(Seed.Employee e) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("paicPosiDesc", e.title);
		m.put("lastName", e.umName);
		m.put("umId", e.umId);
		return m;
	}

	/** The page (1-based) of a list when both numbers are given, otherwise the first pageSize items or all. */
	static List<Map<String, Object>> page(List<Map<String, Object>> list, String currentPage, String pageSize) {
		int size;
		int page;
		try {
			size = Integer.parseInt(pageSize);
		} catch (Exception e) {
			return list;
		}
		try {
			page = Math.max(1, Integer.parseInt(currentPage));
		} catch (Exception e) {
			page = 1;
		}
		if (size <= 0) {
			return list;
		}
		int from = Math.min(list.size(), (page - 1) * size);
		return new ArrayList<Map<String, Object>>(list.subList(from, Math.min(list.size(), from + size)));
	}
}
