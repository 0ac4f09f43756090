/* Replacement HTTP backend: client upgrade check (SettingInfoServiceImpl.fetchNewVersion / fetchUpgradeInfo,
 * used by UpgradeService and VersionTipActivity), answered from the "upgrade" section of the seed. */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

class UpgradeApi {

	static void register(final Backend b) {
		b.route("/mo/clientUpgrade/getNewClient.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				newClient(b, c);
			}
		});
		b.route("/mo/clientUpgrade/getUpgradeInfo.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				upgradeInfo(b, c);
			}
		});
	}

	/** deviceType; answers 401301 with {version, remark}. */
	static void newClient(Backend b, Backend.Call c) throws Exception {
		Seed.Upgrade u = b.seed.upgrade.get(c.param("deviceType"));
		if (u == null) {
			c.json(c.result(401303, "No client for device type " + c.param("deviceType") + "."));
			return;
		}
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		value.put("version", u.version);
		value.put("remark", u.remark);
		Map<String, Object> r = c.result(401301, "OK");
		r.put("value", value);
		c.json(r);
	}

	/**
	 * deviceType, deviceVersion; a client older than the seeded version gets the seeded upgradeState ("1" advised,
	 * "2" forced) and URL with 401301, the current version gets upgradeState "0" with 401302.
	 */
	static void upgradeInfo(Backend b, Backend.Call c) throws Exception {
		Seed.Upgrade u = b.seed.upgrade.get(c.param("deviceType"));
		if (u == null) {
			c.json(c.result(401303, "No client for device type " + c.param("deviceType") + "."));
			return;
		}
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		Map<String, Object> r;
		if (u.version.equals(c.param("deviceVersion"))) {
			value.put("upgradeState", "0");
			value.put("clearDB", "0");
			value.put("prompt", "");
			value.put("upgradeURL", "");
			r = c.result(401302, "The client is up to date.");
		} else {
			value.put("upgradeState", u.upgradeState);
			value.put("clearDB", u.clearDB);
			value.put("prompt", u.prompt);
			value.put("upgradeURL", c.baseUrl() + u.upgradePath);
			r = c.result(401301, "OK");
		}
		r.put("value", value);
		c.json(r);
	}
}
