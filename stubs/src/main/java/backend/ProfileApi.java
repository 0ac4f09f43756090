/* Replacement HTTP backend: the signed-in user's own data fetched after login (GetMoFriendsServiceImpl,
 * ContactServiceImpl.fetchFavorites, SettingInfoServiceImpl.getPermission and fetchRpadInfo). */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProfileApi {

	static void register(final Backend b) {
		b.route("/mo/friend/getFriends.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				friends(b, c);
			}
		});
		b.route("/mo/orgCollect/findByUmId.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				favorites(b, c);
			}
		});
		b.route("/mo/otherSystem/getPermission.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				permission(b, c);
			}
		});
		b.route("/mo/rpad/getMServerGroupInfoByUmId.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				rpad(b, c);
			}
		});
	}

	/** hostUm: the signed-in user; answers 401000 with [{friendUm, surName, borrowOrg, isIM, pinyin}]. */
	static void friends(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		String hostUm = c.param("hostUm");
		if (s == null || (hostUm != null && !hostUm.equalsIgnoreCase(s.umId))) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		List<Map<String, Object>> value = new ArrayList<Map<String, Object>>();
		for (String um : b.account(s.umId).friends) {
			Backend.Account f = b.account(um);
			if (f == null) {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("friendUm", f.employee.umId);
			m.put("surName", f.employee.umName);
			m.put("borrowOrg", b.orgName(f.employee.orgCode));
			m.put("isIM", f.employee.imFlag);
			m.put("pinyin", f.employee.umName.replace(" ", "").toLowerCase());
			value.add(m);
		}
		Map<String, Object> r = c.result(401000, "OK");
		r.put("value", value);
		c.json(r);
	}

	/** No parameters; answers 200 with the user's favourite organisations [{orgCode, orgName}]. */
	static void favorites(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		List<Map<String, Object>> value = new ArrayList<Map<String, Object>>();
		for (String code : b.account(s.umId).favorites) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("orgCode", code);
			m.put("orgName", b.orgName(code));
			value.add(m);
		}
		Map<String, Object> r = c.result(200, "OK");
		r.put("value", value);
		c.json(r);
	}

	/** No parameters; answers 200 with {PSS_ECPUB} (groups enabled). */
	static void permission(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		value.put("PSS_ECPUB", b.account(s.umId).employee.ecpub);
		Map<String, Object> r = c.result(200, "OK");
		r.put("value", value);
		c.json(r);
	}

	/** deviceType; answers 400710 with the video-conference account, 400711 when the user has none. */
	static void rpad(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		Seed.Rpad rpad = b.account(s.umId).employee.rpad;
		if (rpad == null) {
			c.json(c.result(400711, "No video conference account for this user."));
			return;
		}
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		value.put("address", rpad.address);
		value.put("cornet", rpad.cornet);
		value.put("pwd", rpad.pwd);
		value.put("userName", rpad.userName);
		Map<String, Object> r = c.result(400710, "OK");
		r.put("value", value);
		c.json(r);
	}
}
