/*
 * Starts the replacement servers that the app talks to, all on this machine (127.0.0.1): the HTTP backend
 * (stubs/src/main/java/backend), the XMPP server for chat with its file
 * service (stubs/src/main/java/xmppserver) and the SIP server for video calls (stubs/src/main/java/sip). Run alone by the README's server command, by ./start when the ports are free,
 * and by the tests through ensureStarted().
 */
package servers;

public class Servers {

	private static boolean started;

	/** Starts every replacement server once in this process. */
	public static synchronized void ensureStarted() {
		if (started) {
			return;
		}
		try {
			backend.Backend.start(backend.Backend.DEFAULT_PORT);
			xmppserver.XmppServer.start(5222);
			sip.SipServer.start(5060);
		} catch (Exception e) {
			throw new IllegalStateException("replacement servers failed to start", e);
		}
		started = true;
	}

	public static void main(String[] args) {
		ensureStarted();
	}
}
