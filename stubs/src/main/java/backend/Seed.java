/* Replacement HTTP backend: the typed form of stubs/backend-seed.json (read with Gson). Groups that need other
 * sections read them from Backend.seedJson or add fields here. */
package backend;

import java.util.List;
import java.util.Map;

class Seed {
	String imSecret;
	List<Org> orgs;
	List<Employee> employees;
	List<Playbill> playbills;
	/** Upgrade settings by deviceType ("android"). */
	Map<String, Upgrade> upgrade;
	List<Notice> notifications;

	static class Org {
		String code;
		String name;
		String parent;
	}

	/** An employee with a UM account; the PersonDetail names are kept as they are sent at login. */
	static class Employee {
		String umId;
		String umName;
		String password;
		String mobileNo;
		String orgCode;
		String title;
		String paicBuDesc;
		String switchboard;
		String ipTel;
		String ipNoOffice;
		String zipCode;
		String fax;
		String email;
		String address;
		int imFlag;
		String role;
		List<String> permissions;
		boolean ecpub;
		boolean locked;
		/** Video-conference (rpad) account; null when meetings are not enabled for the employee. */
		Rpad rpad;
		List<String> friends;
		List<String> favorites;
		/** Balance of virtual beans (getVirtualDou.do). */
		int virtualDou;
	}

	static class Rpad {
		String address;
		String cornet;
		String userName;
		String pwd;
	}

	static class Playbill {
		String image;
		String titie;
		String redirectPath;
		String staticPageFag;
		String color;
	}

	static class Upgrade {
		String version;
		String remark;
		String upgradeState;
		String clearDB;
		String prompt;
		String upgradePath;
	}

	static class Notice {
		String umId;
		String sysName;
		String title;
		String secondTitle;
		String msgBody;
		String pageUrl;
		String contentUrl;
		String imgUrl;
		String mid;
		String flowId;
		String taskFlowId;
		String taskId;
		String taskSortId;
		long minutesAgo;
		/** Send time of a notification posted while running (NotificationApi.post); 0 for seeded ones. */
		long sentAt;
	}
}
