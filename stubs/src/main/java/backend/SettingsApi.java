/* Replacement HTTP backend: the Me tab's settings calls (PushMessageSettingServiceImpl, SettingInfoServiceImpl
 * .sendUserSuggest, PraiseServiceImpl, VirtualDouServiceImpl), the client package download whose URL
 * getUpgradeInfo.do hands out (UpgradeService) and the Yiqianbao wallet page of the caiku host
 * (SettingCaikuBindActivity); files come from stubs/data. Push switches live in Account.pushOff, which login.do
 * sends back as pushSwitch and the notification host filters by; suggestions and praises are kept per account. */
package backend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SettingsApi {

	/** One putUserSuggest.do call as received. */
	public static class Suggestion {
		public String umId;
		public String suggest;
		public String clientVersion;
		public String systemVersion;
		public String brand;
		public String deviceType;
		public long time;
	}

	private static final List<Suggestion> suggestions = new ArrayList<Suggestion>();
	/** umId (upper case) of each user who praised the client, with the praise count. */
	private static final Map<String, Integer> praises = new LinkedHashMap<String, Integer>();

	static void register(final Backend b) {
		suggestions.clear();
		praises.clear();
		b.route("/mo/pushMessasgeSwitch/off.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				pushSwitch(b, c, false);
			}
		});
		b.route("/mo/pushMessasgeSwitch/open.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				pushSwitch(b, c, true);
			}
		});
		b.route("/mo/userSuggest/putUserSuggest.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				userSuggest(b, c);
			}
		});
		b.route("/mo/zan/zanByClinetVersion.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				praise(b, c);
			}
		});
		b.route("/mo/zan/findZanByClinetVersion.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				findPraise(b, c);
			}
		});
		b.route("/mo/virtualAccount/getVirtualDou.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				virtualDou(b, c);
			}
		});
		b.route("/fcs/pamo/epay.html", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				page(c, "fcs/pamo/epay.html");
			}
		});
		for (Seed.Upgrade u : b.seed.upgrade.values()) {
			final Seed.Upgrade upgrade = u;
			b.route(u.upgradePath, new Backend.Handler() {
				public void handle(Backend.Call c) throws Exception {
					download(b, c, upgrade);
				}
			});
		}
	}

	/** sysNames (repeated); off.do adds them to the systems switched off, open.do removes them. Answers 200. */
	static void pushSwitch(Backend b, Backend.Call c, boolean open) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		Backend.Account a = b.account(s.umId);
		synchronized (b) {
			for (String sysName : c.params("sysNames")) {
				if (open) {
					a.pushOff.remove(sysName);
				} else if (!a.pushOff.contains(sysName)) {
					a.pushOff.add(sysName);
				}
			}
		}
		c.json(c.result(200, "OK"));
	}

	/** suggest, clientVersion, systemVersion, brand, deviceType; answers 200. */
	static void userSuggest(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		String text = c.param("suggest");
		if (text == null || text.trim().length() == 0) {
			c.json(c.result(400, "The suggestion is empty."));
			return;
		}
		Suggestion g = new Suggestion();
		g.umId = b.account(s.umId).employee.umId;
		g.suggest = text;
		g.clientVersion = c.param("clientVersion");
		g.systemVersion = c.param("systemVersion");
		g.brand = c.param("brand");
		g.deviceType = c.param("deviceType");
		g.time = System.currentTimeMillis();
		synchronized (b) {
			suggestions.add(g);
		}
		c.json(c.result(200, "OK"));
	}

	/** No parameters; the signed-in user praises the client. Answers 200. */
	static void praise(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		String um = s.umId.toUpperCase();
		synchronized (b) {
			Integer n = praises.get(um);
			praises.put(um, n == null ? 1 : n + 1);
		}
		c.json(c.result(200, "OK"));
	}

	/** No parameters; answers 200 with {ZAN: "1" when the user has praised, else "0"}. */
	static void findPraise(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		synchronized (b) {
			value.put("ZAN", praises.containsKey(s.umId.toUpperCase()) ? "1" : "0");
		}
		Map<String, Object> r = c.result(200, "OK");
		r.put("value", value);
		c.json(r);
	}

	/** No parameters; answers 200 with {virtualAccount: {virtualDou}}, the user's balance of beans. */
	static void virtualDou(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		Map<String, Object> account = new LinkedHashMap<String, Object>();
		account.put("virtualDou", b.account(s.umId).employee.virtualDou);
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		value.put("virtualAccount", account);
		Map<String, Object> r = c.result(200, "OK");
		r.put("value", value);
		c.json(r);
	}

	/** A static page under stubs/data: the Yiqianbao wallet binding page opened by SettingCaikuBindActivity. */
	static void page(Backend.Call c, String path) throws Exception {
		File file = new File(dataDir(), path);
		if (!file.isFile()) {
			c.send(404, "text/plain", new byte[0]);
			return;
		}
		c.send(200, "text/html;charset=UTF-8", Files.readAllBytes(file.toPath()));
	}

	static File dataDir() {
		return new File(System.getProperty("backend.data", "stubs/data"));
	}

	/** GET of the upgrade URL: the package file named by upgradePath under stubs/data (backend.data). */
	static void download(Backend b, Backend.Call c, Seed.Upgrade u) throws Exception {
		String name = u.upgradePath.substring(u.upgradePath.lastIndexOf('/') + 1);
		File file = new File(dataDir(), "upgrade/" + name);
		if (!file.isFile()) {
			c.send(404, "text/plain", new byte[0]);
			return;
		}
		c.send(200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
	}

	/** The suggestions received from this user (umId in any case), oldest first. */
	public static List<Suggestion> suggestions(String umId) {
		Backend b = Backend.get();
		List<Suggestion> list = new ArrayList<Suggestion>();
		synchronized (b) {
			for (Suggestion g : suggestions) {
				if (g.umId.equalsIgnoreCase(umId)) {
					list.add(g);
				}
			}
		}
		return list;
	}

	/** How many times this user praised the client. */
	public static int praises(String umId) {
		Backend b = Backend.get();
		synchronized (b) {
			Integer n = praises.get(umId.toUpperCase());
			return n == null ? 0 : n;
		}
	}

	/** The systems whose push messages this user switched off. */
	public static List<String> pushOff(String umId) {
		Backend b = Backend.get();
		synchronized (b) {
			return new ArrayList<String>(b.account(umId).pushOff);
		}
	}
}
