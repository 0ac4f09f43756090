/* Replacement HTTP backend: the offline push notification host "/mopn" (MoNotificationServiceImpl, polled by
 * MoNotificationService). Notifications are seeded per UM account; a device gets those of the account it is
 * registered to, newer than the sendDate it acknowledged, newest first, without the systems the user switched off.
 * post() adds one sent now, as the systems behind the host do while the app runs. */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotificationApi {

	static void register(final Backend b) {
		b.route("/mopn/pushNotifications/getNotifiction_New.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				newNotifications(b, c);
			}
		});
		b.route("/mopn/pushNotifications/updateNotifictionState.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				updateState(b, c);
			}
		});
	}

	static long sendDate(Backend b, Seed.Notice n) {
		return n.sentAt != 0 ? n.sentAt : b.startTime - n.minutesAgo * 60 * 1000L;
	}

	/** A new notification from system sysName (EOA, FCS, HR, HR_BOSS, MO_CORE) to the user, sent now. */
	public static void post(String umId, String sysName, String title, String secondTitle, String msgBody) {
		Backend b = Backend.get();
		Seed.Notice n = new Seed.Notice();
		n.umId = umId;
		n.sysName = sysName;
		n.title = title;
		n.secondTitle = secondTitle;
		n.msgBody = msgBody;
		synchronized (b) {
			n.sentAt = Math.max(System.currentTimeMillis(), b.startTime + 1);
			b.seed.notifications.add(n);
		}
		Backend.log("notification " + sysName + " to " + umId + ": " + title);
	}

	/** deviceID, sysType, appName; answers retCode "000" with array [MoNotification]. */
	static void newNotifications(final Backend b, Backend.Call c) throws Exception {
		Backend.Device d = b.devices.get(c.param("deviceID"));
		if (d == null) {
			c.json(ret("001", "The device is not registered."));
			return;
		}
		Backend.Account a = b.account(d.umId);
		List<Seed.Notice> notices = new ArrayList<Seed.Notice>();
		synchronized (b) {
			for (Seed.Notice n : b.seed.notifications) {
				if (n.umId.equalsIgnoreCase(d.umId) && sendDate(b, n) > d.notificationsAckedTo
						&& !a.pushOff.contains(n.sysName)) {
					notices.add(n);
				}
			}
		}
		Collections.sort(notices, new Comparator<Seed.Notice>() {
			public int compare(Seed.Notice x, Seed.Notice y) {
				return Long.compare(sendDate(b, y), sendDate(b, x));
			}
		});
		List<Map<String, Object>> array = new ArrayList<Map<String, Object>>();
		for (Seed.Notice n : notices) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			int index;
			synchronized (b) {
				index = b.seed.notifications.indexOf(n);
			}
			m.put("msgId", "N" + (index + 1));
			m.put("mid", n.mid);
			m.put("umId", a.employee.umId);
			m.put("sysName", n.sysName);
			m.put("title", n.title);
			m.put("secondTitle", n.secondTitle);
			m.put("msgBody", n.msgBody);
			m.put("sendDate", sendDate(b, n));
			m.put("pageUrl", n.pageUrl);
			m.put("contentUrl", n.contentUrl);
			m.put("imgUrl", n.imgUrl);
			m.put("flowId", n.flowId);
			m.put("taskFlowId", n.taskFlowId);
			m.put("taskId", n.taskId);
			m.put("taskSortId", n.taskSortId);
			array.add(m);
		}
		Map<String, Object> r = ret("000", "OK");
		r.put("array", array);
		c.json(r);
	}

	/** deviceID, sendDate: everything sent up to that time has reached the device. */
	static void updateState(Backend b, Backend.Call c) throws Exception {
		Backend.Device d = b.devices.get(c.param("deviceID"));
		if (d == null) {
			c.json(ret("001", "The device is not registered."));
			return;
		}
		long date;
		try {
			date = Long.parseLong(c.param("sendDate"));
		} catch (NumberFormatException e) {
			c.json(ret("002", "Bad sendDate."));
			return;
		}
		d.notificationsAckedTo = Math.max(d.notificationsAckedTo, date);
		c.json(ret("000", "OK"));
	}

	static Map<String, Object> ret(String code, String message) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("retCode", code);
		r.put("retMsg", message);
		return r;
	}
}
