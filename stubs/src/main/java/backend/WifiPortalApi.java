/* Replacement HTTP backend: the sign-in portal of the company's free Wi-Fi hotspot (R.string.free_wifi_portal_url).
 * WifiAdmin posts the form username, password; the portal lets in an employee with the UM account's password (the
 * free Wi-Fi settings screen), and the stg test account that BindFragment sends in this environment; anything else is
 * refused (401). */
package backend;

class WifiPortalApi {

	static final String ACCOUNT = "ex-testuser001";
	static final String PASSWORD = "STG_WIFI_PASSWORD";

	static void register(final Backend b) {
		b.route("/portal/login", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				login(b, c);
			}
		});
	}

	static void login(Backend b, Backend.Call c) throws Exception {
		Backend.Account a = b.account(c.param("username"));
		boolean ok = ACCOUNT.equals(c.param("username")) && PASSWORD.equals(c.param("password"))
				|| a != null && a.employee.password.equals(c.param("password"));
		Backend.log("free Wi-Fi portal: " + c.param("username") + (ok ? " signed in" : " refused"));
		byte[] page = (ok ? "Signed in to the free Wi-Fi." : "Wrong account or password.").getBytes("UTF-8");
		c.send(ok ? 200 : 401, "text/plain;charset=UTF-8", page);
	}
}
