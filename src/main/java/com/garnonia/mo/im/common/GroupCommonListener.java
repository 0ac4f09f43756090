/*
 * Forwards each CommonListener callback to a registry of CommonListener objects held by one shared
 * instance, so one listener object can stand in for many consumers that come and go. Every
 * callback, including processPacket from PacketListener, loops over the registry and passes its
 * arguments on unchanged. The registry is a CopyOnWriteArraySet, so each dispatch walks a snapshot
 * taken when its loop starts. A listener added or removed during a dispatch therefore affects only
 * later events, and dispatching takes no lock.
 */
package com.garnonia.mo.im.common;

import com.garnonia.mo.im.common.entity.GroupInvite;
import com.garnonia.mo.im.common.entity.NotifyMessage;
import com.garnonia.mo.im.common.entity.ReciptMessage;
import com.garnonia.mo.im.common.entity.UploadToken;
import com.garnonia.smack.packet.PAMessage;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class GroupCommonListener implements CommonListener {

    /**
     * Built when the class loads. The class declares no constructor, so its implicit public one
     * still allows other instances, each with its own registry that getInstance callers would not
     * see.
     */
    private static final GroupCommonListener instance = new GroupCommonListener();
    /**
     * Duplicates are dropped by equals. Registering the same listener twice keeps one entry, so it
     * gets each event once and a single removeListener unregisters it.
     */
    private CopyOnWriteArraySet<CommonListener> listeners = new CopyOnWriteArraySet<CommonListener>();

    public static final GroupCommonListener getInstance() {
        return instance;
    }

    /**
     * The four registry methods lock on this instance, which orders them against one another. The
     * dispatch methods below take no lock and rely on the set's snapshot iteration.
     */
    public synchronized void addListener(CommonListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(CommonListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isActiveListener(CommonListener listener) {
        return listeners.contains(listener);
    }

    /**
     * The count can be out of date as soon as it returns, because another thread can add or remove
     * a listener right after the lock is released.
     */
    public synchronized int size() {
        return listeners.size();
    }

    @Override
    public void processPacket(Packet packet) {
        for (CommonListener l : listeners) {
            l.processPacket(packet);
        }
    }

    @Override
    public void onSubscribe(Presence presence) {
        for (CommonListener l : listeners) {
            l.onSubscribe(presence);
        }

    }

    @Override
    public void onSubscribed(Presence presence) {
        for (CommonListener l : listeners) {
            l.onSubscribed(presence);
        }
    }

    @Override
    public void onUnsubscribe(Presence presence) {
        for (CommonListener l : listeners) {
            l.onUnsubscribe(presence);
        }

    }

    @Override
    public void onUnsubscribed(Presence presence) {
        for (CommonListener l : listeners) {
            l.onUnsubscribed(presence);
        }
    }

    @Override
    public void onReciptMessage(ReciptMessage paMsg) {
        for (CommonListener l : listeners) {
            l.onReciptMessage(paMsg);
        }
    }

    @Override
    public void onChatMessage(PAMessage paMsg) {
        for (CommonListener l : listeners) {
            l.onChatMessage(paMsg);
        }
    }

    @Override
    public void onGroupInviteMessage(GroupInvite invite) {
        for (CommonListener l : listeners) {
            l.onGroupInviteMessage(invite);
        }
    }

    @Override
    public void onGroupChatMessage(PAMessage paMsg) {
        for (CommonListener l : listeners) {
            l.onGroupChatMessage(paMsg);
        }
    }

    @Override
    public void onReconnectionSuccessful() {
        for (CommonListener l : listeners) {
            l.onReconnectionSuccessful();
        }

    }

    @Override
    public void onReconnectionFailed(Exception e) {
        for (CommonListener l : listeners) {
            l.onReconnectionFailed(e);
        }

    }

    @Override
    public void onReconnectingIn(int seconds) {
        for (CommonListener l : listeners) {
            l.onReconnectingIn(seconds);
        }

    }

    @Override
    public void onConnectionClosedOnError(Exception e) {
        for (CommonListener l : listeners) {
            l.onConnectionClosedOnError(e);
        }

    }

    @Override
    public void onConnectionClosed() {
        for (CommonListener l : listeners) {
            l.onConnectionClosed();
        }

    }

    @Override
    public void onConnectionSuccessful() {
        for (CommonListener l : listeners) {
            l.onConnectionSuccessful();
        }

    }

    @Override
    public void onRosterPresenceChanged(Presence presence) {
        for (CommonListener l : listeners) {
            l.onRosterPresenceChanged(presence);
        }

    }

    @Override
    public void onRosterEntriesUpdated(Collection<String> addresses) {
        for (CommonListener l : listeners) {
            l.onRosterEntriesUpdated(addresses);
        }

    }

    @Override
    public void onRosterEntriesDeleted(Collection<String> addresses) {
        for (CommonListener l : listeners) {
            l.onRosterEntriesDeleted(addresses);
        }

    }

    @Override
    public void onRosterEntriesAdded(Collection<String> addresses) {
        for (CommonListener l : listeners) {
            l.onRosterEntriesAdded(addresses);
        }

    }

    @Override
    public void onLoginSuccessful() {
        for (CommonListener l : listeners) {
            l.onLoginSuccessful();
        }
    }

    @Override
    public void onAvailable(Presence p) {
        for (CommonListener l : listeners) {
            l.onAvailable(p);
        }

    }

    @Override
    public void onUnavailable(Presence p) {
        for (CommonListener l : listeners) {
            l.onUnavailable(p);
        }
    }

    @Override
    public void onKicked() {
        for (CommonListener l : listeners) {
            l.onKicked();
        }
    }

    @Override
    public void onAddToGroup(PAMessage paMsg) {
        for (CommonListener l : listeners) {
            l.onAddToGroup(paMsg);
        }

    }

    @Override
    public void onFetchUploadToken(UploadToken uploadToken) {
        for (CommonListener l : listeners) {
            l.onFetchUploadToken(uploadToken);
        }
    }

    @Override
    public void onNotifyMessage(NotifyMessage notifyMesssage) {
        for (CommonListener l : listeners) {
            l.onNotifyMessage(notifyMesssage);
        }
    }

    @Override
    public void onGroupsQueryResult(Packet packet) {
        for (CommonListener l : listeners) {
            l.onGroupsQueryResult(packet);
        }

    }

    @Override
    public void onGroupMemberQueryResult(Packet packet) {
        for (CommonListener l : listeners) {
            l.onGroupMemberQueryResult(packet);
        }
    }

    @Override
    public void onFetchUserDetailResult(Packet packet) {
        for (CommonListener l : listeners) {
            l.onFetchUserDetailResult(packet);
        }
    }

	@Override
	public void onFriendsQueryResult(Packet packet) {
		for (CommonListener l : listeners) {
			l.onFriendsQueryResult(packet);
		}
	}

	@Override
	public void onFetchAddFromUserDetailResult(Packet packet) {
		for (CommonListener l : listeners) {
			l.onFetchAddFromUserDetailResult(packet);
		}
	}

	@Override
	public void onFetchAddBothUserDetailResult(Packet packet) {
		for (CommonListener l : listeners) {
			l.onFetchAddBothUserDetailResult(packet);
		}
	}

	@Override
	public void onFetchMyDetailResult(Packet packet) {
		for (CommonListener l : listeners) {
			l.onFetchMyDetailResult(packet);
		}
	}

    @Override
    public void onPingError() {
        for (CommonListener l : listeners) {
            l.onPingError();
        }
    }

	@Override
	public void onRosterNotify(String content) {
		for (CommonListener l : listeners) {
			l.onRosterNotify(content);
		}
	}
}
