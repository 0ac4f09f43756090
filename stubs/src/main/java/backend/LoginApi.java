/* Replacement HTTP backend: device activation and sign-in (BindServiceImpl, LoginServiceImpl, ImTokenServiceImpl,
 * SettingInfoServiceImpl.sendPattern). The SMS of the OTP step is written to the server log instead. */
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Routes eight endpoints to handlers that take one sign-in through shared Backend state. verifyUm
 * checks the RSA-encrypted password, opens a cookie session and sends a six-digit OTP, unless the
 * device is already bound to the account and forceOTP is not true. registerDevice needs the
 * session's otpChecked flag. login finds the account through the registered device and checks a
 * SHA-1 gesture sign when one is sent. A login while another device's unkicked session was seen
 * within five minutes is refused without forceLogin; otherwise that session is marked kicked,
 * which heartbeat then reports.
 */
class LoginApi {

	/** Wrong passwords in a row after which the account is locked (login.do then answers 400414). */
	static final int MAX_FAILED_PASSWORDS = 5;

	static final long OTP_LIFETIME = 5 * 60 * 1000L;

	/** A signed-in session counts as holding its account while it was seen within this time. */
	static final long SESSION_IDLE = 5 * 60 * 1000L;

	private static PrivateKey privateKey;

	static void register(final Backend b) {
		b.route("/mo/pamoPhone/verifyUM.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				verifyUm(b, c);
			}
		});
		b.route("/mo/pamoPhone/generateTmpSMSOTP.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				generateOtp(b, c);
			}
		});
		b.route("/mo/pamoPhone/verifyOTP.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				verifyOtp(b, c);
			}
		});
		b.route("/mo/pamoPhone/register.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				registerDevice(b, c);
			}
		});
		b.route("/mo/pamoPhone/login.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				login(b, c);
			}
		});
		b.route("/mo/pamoPhone/putPattern.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				putPattern(b, c);
			}
		});
		b.route("/mo/monitor/heartbeat.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				heartbeat(b, c);
			}
		});
		b.route("/mo/deviceInfo/getIMtoken.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				imToken(b, c);
			}
		});
	}

	/** umId, umPass (RSA, base64), forceOTP, deviceId, deviceSystem. */
	static void verifyUm(Backend b, Backend.Call c) throws Exception {
		Backend.Account a = b.account(c.param("umId"));
		if (a != null && a.locked) {
			c.json(c.result(400414, "The account is locked. Please contact the help desk."));
			return;
		}
		if (a == null || !a.employee.password.equals(decrypt(c.param("umPass")))) {
			if (a != null && ++a.failedPasswords >= MAX_FAILED_PASSWORDS) {
				a.locked = true;
				Backend.log("account " + a.employee.umId + " locked after " + a.failedPasswords + " wrong passwords");
			}
			c.json(c.result(400105, "Incorrect UM account or password."));
			return;
		}
		a.failedPasswords = 0;

		Backend.Session s = new Backend.Session();
		s.id = b.newToken();
		s.umId = a.employee.umId;
		s.deviceId = c.param("deviceId");
		s.passwordChecked = true;
		b.sessions.put(s.id, s);
		c.setCookie(Backend.SESSION_COOKIE, s.id);

		Backend.Device d = s.deviceId == null ? null : b.devices.get(s.deviceId);
		boolean bound = d != null && s.umId.equals(d.umId);
		Map<String, Object> r;
		if (bound && !"true".equals(c.param("forceOTP"))) {
			// this handset is already registered to the account: no OTP, the app logs in directly
			s.otpChecked = true;
			r = c.result(400100, "Verified.");
			r.put("mobile", "");
		} else if (isEmpty(a.employee.mobileNo)) {
			c.json(c.result(400213, "No mobile number is bound to this account."));
			return;
		} else {
			sendOtp(b, s, a);
			r = c.result(400200, "A verification code was sent to your mobile.");
			r.put("mobile", a.employee.mobileNo);
		}
		r.put("umAccount", s.umId);
		c.json(r);
	}

	/** No parameters: the user is the one of the verifyUM session cookie. */
	static void generateOtp(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.session();
		if (s == null || !s.passwordChecked) {
			c.json(c.result(400204, "Please sign in with your UM account first."));
			return;
		}
		Backend.Account a = b.account(s.umId);
		if (isEmpty(a.employee.mobileNo)) {
			c.json(c.result(400213, "No mobile number is bound to this account."));
			return;
		}
		sendOtp(b, s, a);
		Map<String, Object> r = c.result(400200, "A verification code was sent to your mobile.");
		r.put("mobile", a.employee.mobileNo);
		c.json(r);
	}

	/** otp, mobile. */
	static void verifyOtp(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.session();
		if (s == null || !s.passwordChecked || s.otp == null) {
			c.json(c.result(400204, "Please sign in with your UM account first."));
			return;
		}
		if (System.currentTimeMillis() > s.otpExpires) {
			c.json(c.result(400203, "The verification code has expired. Please get a new one."));
			return;
		}
		if (!s.otp.equals(c.param("otp"))) {
			c.json(c.result(400202, "Incorrect verification code."));
			return;
		}
		s.otp = null;
		s.otpChecked = true;
		c.json(c.result(400200, "Verified."));
	}

	/** deviceId, deviceName, deviceSystem, systemVersion, wifiMac, deviceUdid, talkingDataId. */
	static void registerDevice(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.session();
		String deviceId = c.param("deviceId");
		if (s == null || !s.otpChecked || isEmpty(deviceId)) {
			c.json(c.result(400301, "The device could not be registered: verification missing."));
			return;
		}
		Backend.Device d = b.devices.get(deviceId);
		if (d == null || !s.umId.equals(d.umId)) {
			d = new Backend.Device();
			d.deviceId = deviceId;
			d.umId = s.umId;
			b.devices.put(deviceId, d);
		}
		d.deviceName = c.param("deviceName");
		d.deviceSystem = c.param("deviceSystem");
		d.systemVersion = c.param("systemVersion");
		d.wifiMac = c.param("wifiMac");
		d.talkingDataId = c.param("talkingDataId");
		s.deviceId = deviceId;
		Backend.log("device " + deviceId + " (" + d.deviceName + ") registered to " + d.umId);
		c.json(c.result(400300, "The device is registered."));
	}

	/**
	 * deviceId, forceLogin, version; a pattern login adds sign = SHA-1 hex of (pattern + deviceId + randomString)
	 * and randomString. The account is the one the device was registered to.
	 */
	static void login(Backend b, Backend.Call c) throws Exception {
		String deviceId = c.param("deviceId");
		Backend.Device d = deviceId == null ? null : b.devices.get(deviceId);
		if (d == null) {
			c.json(c.result(400401, "This device is not registered. Please sign in with your UM account."));
			return;
		}
		Backend.Account a = b.account(d.umId);
		if (a.locked) {
			c.json(c.result(400414, "The account is locked. Please contact the help desk."));
			return;
		}
		String sign = c.param("sign");
		if (sign != null) {
			if (d.pattern == null) {
				c.json(c.result(400403, "No gesture password is set for this device."));
				return;
			}
			if (!sign.equalsIgnoreCase(sha1Hex(d.pattern + deviceId + c.param("randomString")))) {
				c.json(c.result(400402, "Incorrect gesture password."));
				return;
			}
		}
		long now = System.currentTimeMillis();
		Backend.Session held = a.active;
		boolean heldElsewhere = held != null && held.kickedBy == null && !deviceId.equals(held.deviceId)
				&& now - held.lastSeen < SESSION_IDLE;
		if (heldElsewhere && !"true".equals(c.param("forceLogin"))) {
			Backend.Device other = b.devices.get(held.deviceId);
			c.json(c.result(400408, "Your account signed in on another device (" + (other == null ? held.deviceId : other.deviceName)
					+ ") at " + Backend.formatTime(held.loginTime) + "."));
			return;
		}

		Backend.Session s = new Backend.Session();
		s.id = b.newToken();
		s.umId = a.employee.umId;
		s.deviceId = deviceId;
		s.passwordChecked = true;
		s.otpChecked = true;
		s.signedIn = true;
		s.loginTime = now;
		s.lastSeen = now;
		s.ssoToken = b.newToken();
		b.sessions.put(s.id, s);
		if (held != null) {
			if (deviceId.equals(held.deviceId)) {
				held.signedIn = false;
			} else if (held.kickedBy == null) {
				held.kickedBy = s;
				Backend.log(a.employee.umId + " on " + held.deviceId + " is kicked by " + deviceId);
			}
		}
		a.active = s;
		c.setCookie(Backend.SESSION_COOKIE, s.id);
		c.setCookie(Backend.SSO_COOKIE, s.ssoToken);

		Seed.Employee e = a.employee;
		Map<String, Object> detail = new LinkedHashMap<String, Object>();
		detail.put("umId", e.umId);
		detail.put("umName", e.umName);
		detail.put("title", e.title);
		detail.put("paicBuDesc", e.paicBuDesc);
		detail.put("orgName", b.orgName(e.orgCode));
		detail.put("switchboard", e.switchboard);
		detail.put("mobileNo", e.mobileNo);
		detail.put("zipCode", e.zipCode);
		detail.put("fax", e.fax);
		detail.put("ipNoOffice", e.ipNoOffice);
		detail.put("email", e.email);
		detail.put("address", e.address);
		detail.put("ipTel", e.ipTel);
		List<Map<String, Object>> perssion = new ArrayList<Map<String, Object>>();
		if (e.permissions != null) {
			for (String p : e.permissions) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("attrCode", p);
				perssion.add(m);
			}
		}
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		value.put("synMessageListTime", 30);
		value.put("personDetai", detail);
		value.put("perssion", perssion);
		value.put("role", e.role);
		value.put("pushSwitch", a.pushOff);
		Map<String, Object> r = c.result(400400, "Signed in.");
		r.put("value", value);
		c.json(r);
	}

	/** patternString: the gesture password, RSA-encrypted like umPass. */
	static void putPattern(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		String pattern = decrypt(c.param("patternString"));
		if (isEmpty(pattern)) {
			c.json(c.result(400404, "The gesture password could not be read."));
			return;
		}
		b.devices.get(s.deviceId).pattern = pattern;
		c.json(c.result(200, "The gesture password is saved."));
	}

	/** GET; 401200 alive, 401201 kicked by another device's login (with that login's details), 403 no session. */
	static void heartbeat(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.session();
		if (s == null || !s.signedIn) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		if (s.kickedBy != null) {
			Backend.Session k = s.kickedBy;
			Backend.Device d = b.devices.get(k.deviceId);
			Map<String, Object> value = new LinkedHashMap<String, Object>();
			value.put("loginTime", Backend.formatTime(k.loginTime));
			value.put("deviceName", d == null ? "" : d.deviceName);
			value.put("deviceSystem", d == null ? "" : d.deviceSystem);
			value.put("deviceId", k.deviceId);
			Map<String, Object> r = c.result(401201, "Your account signed in on another device.");
			r.put("value", value);
			c.json(r);
			return;
		}
		s.lastSeen = System.currentTimeMillis();
		synchronized (b) {
			Integer n = b.heartbeats.get(s.umId);
			b.heartbeats.put(s.umId, n == null ? 1 : n + 1);
		}
		c.json(c.result(401200, "OK"));
	}

	/** The IM token for the XMPP login: token = SHA-1 hex of umId:rn:currentTimeMillis:imSecret. */
	static void imToken(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		long now = System.currentTimeMillis();
		String rn = String.valueOf(100000 + b.random.nextInt(900000));
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		value.put("currentTimeMillis", now);
		value.put("rn", rn);
		value.put("umId", s.umId);
		Map<String, Object> r = c.result(400901, "OK");
		r.put("token", imToken(b.seed.imSecret, s.umId, rn, now));
		r.put("value", value);
		c.json(r);
	}

	/** Also usable by the XMPP stand-in (same secret from the seed file) to check a token it receives. */
	public static String imToken(String secret, String umId, String rn, long currentTimeMillis) {
		return sha1Hex(umId + ":" + rn + ":" + currentTimeMillis + ":" + secret);
	}

	private static void sendOtp(Backend b, Backend.Session s, Backend.Account a) {
		s.otp = String.valueOf(100000 + b.random.nextInt(900000));
		s.otpExpires = System.currentTimeMillis() + OTP_LIFETIME;
		s.otpChecked = false;
		synchronized (b) {
			b.smsCodes.put(a.employee.mobileNo, s.otp);
		}
		Backend.log("SMS to " + a.employee.mobileNo + " (" + a.employee.umId + "): verification code " + s.otp);
	}

	/** RSA/PKCS#1 decryption of a base64 value sent by util.Digest.encryptWithRsa; null if it can't be read. */
	static String decrypt(String base64) {
		if (isEmpty(base64)) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey());
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			Backend.log("cannot decrypt value: " + e);
			return null;
		}
	}

	private static synchronized PrivateKey privateKey() throws Exception {
		if (privateKey == null) {
			byte[] der = Files.readAllBytes(new File(System.getProperty("backend.key", "stubs/backend-key.pk8")).toPath());
			privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		}
		return privateKey;
	}

	static String sha1Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : digest) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
