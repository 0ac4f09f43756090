/* Replacement HTTP backend: adding and deleting MO friends (AddMoContactToFriendImpl, DelMoFriendServiceImpl).
 * The friends are the signed-in account's list that getFriends.do (ProfileApi) answers. */
package backend;

class FriendApi {

	static void register(final Backend b) {
		b.route("/mo/friend/addFriend.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				add(b, c);
			}
		});
		b.route("/mo/friend/delFriend.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				delete(b, c);
			}
		});
	}

	/** hostUm, friendUm, surName, borrowOrg; 401000 added and the friend has IM (imFlag 1), 401005 added without IM. */
	static void add(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		String hostUm = c.param("hostUm");
		if (s == null || (hostUm != null && !hostUm.equalsIgnoreCase(s.umId))) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		Backend.Account friend = c.param("friendUm") == null ? null : b.account(c.param("friendUm"));
		if (friend == null || friend.employee.umId.equalsIgnoreCase(s.umId)) {
			c.json(c.result(401001, "No such colleague."));
			return;
		}
		Backend.Account a = b.account(s.umId);
		synchronized (b) {
			if (!a.friends.contains(friend.employee.umId)) {
				a.friends.add(friend.employee.umId);
			}
		}
		c.json(friend.employee.imFlag == 1 ? c.result(401000, "Friend added.")
				: c.result(401005, "Friend added; the colleague has no IM account."));
	}

	/** hostUm, friendUm, borrowOrg; 401000 when the friend is off the list. */
	static void delete(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		String hostUm = c.param("hostUm");
		if (s == null || (hostUm != null && !hostUm.equalsIgnoreCase(s.umId))) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		Backend.Account a = b.account(s.umId);
		Backend.Account friend = c.param("friendUm") == null ? null : b.account(c.param("friendUm"));
		synchronized (b) {
			if (friend != null) {
				a.friends.remove(friend.employee.umId);
			}
		}
		c.json(c.result(401000, "Friend deleted."));
	}
}
