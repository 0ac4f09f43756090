/*
 * Holds an optional Smack Roster and answers presence questions from it. Before setRoster is
 * called, or after it is set to null, isOnline reports false and getFriendStatus returns null.
 */
package com.garnonia.mo.im.common;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;

class FriendStatusManager {
	private Roster roster;

	void setRoster(Roster roster) {
		this.roster = roster;
	}

	public Roster getRoster() {
		return roster;
	}

	boolean isOnline(String jid) {
		boolean result = false;
		if (roster != null) {
			Presence presence = roster.getPresence(jid);
			result = presence.isAvailable();
		}
		return result;
	}

	Presence getFriendStatus(String jid) {
		if (roster != null) {
			return roster.getPresence(jid);
		}
		return null;
	}
}
