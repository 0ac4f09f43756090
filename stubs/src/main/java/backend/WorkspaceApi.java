/* Replacement HTTP backend: the workspace calls. The wage password check (VerifyADServiceImpl, verifyAD.do), the
 * happy-coin prize for tapping an ad (HappyCoinServiceImpl; it adds to the virtual beans that getVirtualDou.do
 * reports), the staff interaction area (InteractionAreaServiceImpl; the seed's "interactionArea" section, its
 * images served through getFileStream.do), the voice assistant's person search (UserInfoServiceImpl,
 * searchPersonByPinyin.do: names are compared by their pinyin) and the plain pages the ads and interaction rows
 * open in the app's web view. An employee whose seed entry has "wagePassword": true starts with the wage
 * password switch on (CGZ among the push switches login.do sends, as Security settings would set it). */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

class WorkspaceApi {

	/** The only operation happycoin/prizeForOperation.do pays for (HappyCoinResult.TYPE_ADVERTISEMENT). */
	static final String OPERATION_ADVERTISEMENT = "ADVERTISEMENT";

	/** Beans one prized operation adds. */
	static final int PRIZE_BEANS = 1;

	/** A row of the interaction area, as the seed keeps it. */
	static class Interaction {
		String id;
		String titie;
		String description;
		String image;
		String redirectPath;
		String showOrder;
		/** "1" shown, anything else withdrawn. */
		String status;
		String color;
	}

	private static final List<Interaction> interactions = new ArrayList<Interaction>();

	static void register(final Backend b) {
		for (JsonElement e : b.seedJson.getAsJsonArray("employees")) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("wagePassword") && o.get("wagePassword").getAsBoolean()) {
				Backend.Account a = b.account(o.get("umId").getAsString());
				if (!a.pushOff.contains("CGZ")) {
					a.pushOff.add("CGZ");
				}
			}
		}
		interactions.clear();
		JsonElement rows = b.seedJson.get("interactionArea");
		if (rows != null) {
			for (JsonElement e : rows.getAsJsonArray()) {
				interactions.add(b.gson.fromJson(e, Interaction.class));
			}
		}
		b.route("/mo/pamoPhone/verifyAD.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				verifyAd(b, c);
			}
		});
		b.route("/mo/happycoin/prizeForOperation.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				prize(b, c);
			}
		});
		b.route("/mo/empInteractiveArea/find.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				interactionArea(b, c);
			}
		});
		b.route("/mo/addressListInterface/searchPersonByPinyin.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				searchByPinyin(b, c);
			}
		});
		for (Seed.Playbill p : b.seed.playbills) {
			final String title = p.titie;
			b.route(p.redirectPath, new Backend.Handler() {
				public void handle(Backend.Call c) throws Exception {
					page(c, title, "");
				}
			});
		}
		for (final Interaction i : interactions) {
			b.route(i.redirectPath, new Backend.Handler() {
				public void handle(Backend.Call c) throws Exception {
					page(c, i.titie, i.description);
				}
			});
		}
	}

	/** umId, umPass (RSA, base64), deviceId, deviceSystem: the signed-in user's own UM password again.
	 * Answers 400100, 400105 (wrong password) or 400106 (account locked, with the reason). */
	static void verifyAd(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		Backend.Account a = b.account(s.umId);
		if (a.locked) {
			c.json(c.result(400106, "The account is locked. Please contact the help desk."));
			return;
		}
		String umId = c.param("umId");
		if (umId == null || !umId.equalsIgnoreCase(s.umId)
				|| !a.employee.password.equals(LoginApi.decrypt(c.param("umPass")))) {
			if (++a.failedPasswords >= LoginApi.MAX_FAILED_PASSWORDS) {
				a.locked = true;
				Backend.log("account " + a.employee.umId + " locked after " + a.failedPasswords + " wrong passwords");
			}
			c.json(c.result(400105, "Incorrect password."));
			return;
		}
		a.failedPasswords = 0;
		c.json(c.result(400100, "Verified."));
	}

	/** operation: what the user did; answers 200 with the new bean balance as value. */
	static void prize(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		if (!OPERATION_ADVERTISEMENT.equals(c.param("operation"))) {
			c.json(c.result(400, "Unknown operation."));
			return;
		}
		Seed.Employee e = b.account(s.umId).employee;
		e.virtualDou += PRIZE_BEANS;
		Map<String, Object> r = c.result(200, "OK");
		r.put("value", String.valueOf(e.virtualDou));
		c.json(r);
	}

	/** page (from 1), rows: the shown rows by showOrder; answers 200 with {rows, total}. */
	static void interactionArea(Backend b, Backend.Call c) throws Exception {
		if (c.signedIn() == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		List<Interaction> shown = new ArrayList<Interaction>();
		for (Interaction i : interactions) {
			if ("1".equals(i.status)) {
				shown.add(i);
			}
		}
		Collections.sort(shown, new Comparator<Interaction>() {
			public int compare(Interaction x, Interaction y) {
				return Integer.parseInt(x.showOrder) - Integer.parseInt(y.showOrder);
			}
		});
		int page = Math.max(1, parseInt(c.param("page"), 1));
		int rows = Math.max(1, parseInt(c.param("rows"), 10));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int n = (page - 1) * rows; n < shown.size() && n < page * rows; n++) {
			Interaction i = shown.get(n);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", i.id);
			m.put("titie", i.titie);
			m.put("description", i.description);
			m.put("image", i.image);
			m.put("redirectUrl", c.baseUrl() + i.redirectPath);
			m.put("showOrder", i.showOrder);
			m.put("status", i.status);
			list.add(m);
		}
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		value.put("rows", list);
		value.put("total", shown.size());
		Map<String, Object> r = c.result(200, "OK");
		r.put("value", value);
		c.json(r);
	}

	/** query: a name in Chinese characters or pinyin; answers 400600 with the employees whose name sounds the
	 * same ([{UMNUM, LASTNAME, DEPTCODE, DEPTDESCR}]), or 400601 when nobody does. */
	static void searchByPinyin(Backend b, Backend.Call c) throws Exception {
		if (c.signedIn() == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		String query = pinyin(c.param("query"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		if (query.length() > 0) {
			for (Backend.Account a : b.accounts.values()) {
				Seed.Employee e = a.employee;
				if (pinyin(e.umName).equals(query)) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("UMNUM", e.umId);
					m.put("LASTNAME", e.umName);
					m.put("DEPTCODE", e.orgCode);
					m.put("DEPTDESCR", e.paicBuDesc + " " + b.orgName(e.orgCode));
					found.add(m);
				}
			}
		}
		if (found.isEmpty()) {
			c.json(c.result(400601, "No one of that name was found."));
			return;
		}
		Map<String, Object> r = c.result(400600, "OK");
		r.put("userInfos", found);
		c.json(r);
	}

	/** The PNG of an interaction row's image, or null when no row has it (PlaybillApi.fileStream asks). */
	static byte[] image(String image) throws Exception {
		for (Interaction i : interactions) {
			if (i.image.equals(image)) {
				Seed.Playbill p = new Seed.Playbill();
				p.image = i.image;
				p.titie = i.titie;
				p.color = i.color;
				return PlaybillApi.banner(p);
			}
		}
		return null;
	}

	static void page(Backend.Call c, String title, String text) throws Exception {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
				+ "<body><h1>" + escape(title) + "</h1><p>" + escape(text) + "</p>"
				// the app's back key and menu button call the page's back()
				+ "<script>function back() { android.backToHome(); }</script></body></html>";
		c.send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Lower-case toneless pinyin of the Chinese characters, other letters lower-cased, the rest dropped:
	 * "王芳" and "Wang Fang" both give "wangfang". */
	static String pinyin(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		for (char ch : text.toCharArray()) {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else if (Character.isLetter(ch)) {
				sb.append(Character.toLowerCase(ch));
			}
		}
		return sb.toString();
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static int parseInt(String s, int defaultValue) {
		try {
			return s == null ? defaultValue : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
