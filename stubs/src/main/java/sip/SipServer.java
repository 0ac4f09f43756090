/* Replacement for the SIP proxy/registrar of the video calls, run on this machine. The video-call SDK
 * stand-in (com.rallavex.mfw.sdk.PLCM_MFW_CoreHandle) keeps one TCP connection to it per signed-in app,
 * opened at registration to the RPAD address (backend seed: 127.0.0.1:5060), so two app instances on this
 * machine reach each other through it. Plain Java, no Android.
 *
 * Messages are lines of tab-separated UTF-8 fields, named after their SIP counterparts:
 *   REGISTER user display         -> 200 REGISTER            binds user to this connection
 *   UNREGISTER                    -> (no reply)              drops the binding; the client then closes
 *   INVITE id to mode rate        -> to the callee as INVITE id fromUser mode rate fromDisplay,
 *                                    or back 404 id reason when "to" is not registered
 *   180|200|486|603 id ..., ACK id, INFO id ..., BYE id, CANCEL id
 *                                 -> passed to the other side of call id; BYE, CANCEL and
 *                                    statuses from 300 up end the call here
 * When a connection drops, the other side of each of its calls gets BYE id.
 * Run alone: java -cp <classes> sip.SipServer [port]   (default port 5060). */
package sip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SipServer {

	public static final int DEFAULT_PORT = 5060;

	private static SipServer running;

	private final ServerSocket server;
	/** Registered user -> its connection. */
	private final Map<String, Conn> bindings = new HashMap<String, Conn>();
	/** Call id -> {caller, callee}. */
	private final Map<String, Conn[]> calls = new HashMap<String, Conn[]>();

	/** One client connection; its thread reads lines and hands them to the server. */
	private class Conn implements Runnable {
		final Socket socket;
		final Writer out;
		String user;
		String display = "";

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		}

		void send(String line) {
			try {
				synchronized (out) {
					out.write(line + "\n");
					out.flush();
				}
			} catch (IOException e) {
				log("send to " + user + " failed: " + e.getMessage());
			}
		}

		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					handle(this, line);
				}
			} catch (IOException e) {
				// the peer went away
			}
			dropped(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private SipServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static synchronized SipServer start(int port) throws IOException {
		if (running != null) {
			throw new IllegalStateException("SIP server already running on port " + running.port());
		}
		final SipServer s = new SipServer(port);
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				s.accept();
			}
		}, "sip-accept");
		accept.setDaemon(true);
		accept.start();
		running = s;
		log("listening on 127.0.0.1:" + s.port());
		return s;
	}

	public static synchronized void stop() {
		if (running != null) {
			try {
				running.server.close();
			} catch (IOException e) {
				// closing anyway
			}
			running = null;
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Conn c = new Conn(socket);
				Thread t = new Thread(c, "sip-conn-" + socket.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					log("accept failed: " + e.getMessage());
				}
			}
		}
	}

	private synchronized void handle(Conn c, String line) {
		String[] f = line.split("\t", -1);
		String method = f[0];
		if ("REGISTER".equals(method) && f.length >= 3) {
			c.user = f[1];
			c.display = f[2];
			// A binding stays until UNREGISTER or a dropped connection, with no expiry, unlike a
			// SIP registrar, where a registration lapses unless the client renews it before its
			// Expires interval runs out.
			bindings.put(c.user, c);
			log("REGISTER " + c.user + " (" + c.display + ")");
			c.send("200\tREGISTER");
		} else if ("UNREGISTER".equals(method)) {
			if (c.user != null && bindings.get(c.user) == c) {
				bindings.remove(c.user);
			}
			log("UNREGISTER " + c.user);
		} else if ("INVITE".equals(method) && f.length >= 5) {
			String id = f[1];
			Conn callee = bindings.get(f[2]);
			if (c.user == null) {
				c.send("403\t" + id + "\tNot registered");
			} else if (callee == null) {
				log("INVITE " + c.user + " -> " + f[2] + ": not found");
				c.send("404\t" + id + "\tNot Found");
			} else {
				log("INVITE " + c.user + " -> " + f[2] + " mode " + f[3] + " rate " + f[4]);
				calls.put(id, new Conn[] { c, callee });
				callee.send("INVITE\t" + id + "\t" + c.user + "\t" + f[3] + "\t" + f[4] + "\t" + c.display);
			}
		} else if (f.length >= 2) {
			Conn[] call = calls.get(f[1]);
			if (call == null) {
				return;
			}
			Conn other = call[0] == c ? call[1] : call[0];
			other.send(line);
			if (endsCall(method)) {
				log(method + " " + c.user + " -> " + other.user);
				calls.remove(f[1]);
			}
		}
	}

	private static boolean endsCall(String method) {
		if ("BYE".equals(method) || "CANCEL".equals(method)) {
			return true;
		}
		try {
			return Integer.parseInt(method) >= 300;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private synchronized void dropped(Conn c) {
		if (c.user != null && bindings.get(c.user) == c) {
			bindings.remove(c.user);
			log("connection of " + c.user + " closed");
		}
		List<String> ended = new ArrayList<String>();
		for (Map.Entry<String, Conn[]> e : calls.entrySet()) {
			Conn[] call = e.getValue();
			if (call[0] == c || call[1] == c) {
				(call[0] == c ? call[1] : call[0]).send("BYE\t" + e.getKey());
				ended.add(e.getKey());
			}
		}
		for (String id : ended) {
			calls.remove(id);
		}
	}

	static void log(String text) {
		System.out.println("[sip " + new SimpleDateFormat("HH:mm:ss").format(new Date()) + "] " + text);
		System.out.flush();
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		Thread.currentThread().join();
	}
}
