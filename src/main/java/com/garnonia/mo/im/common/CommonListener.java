/*
 * Defines one callback for each event the IM client reports: connection, reconnection and login
 * lifecycle, presence subscription steps, roster changes, incoming chat, group, invite, receipt
 * and notify messages, query results, kicks and ping errors. Because it extends Smack's
 * PacketListener, every implementation must also accept raw packets through processPacket. So a
 * single object can be added to a connection as a packet listener and also receive the typed
 * callbacks.
 */
package com.garnonia.mo.im.common;

import com.garnonia.mo.im.common.entity.GroupInvite;
import com.garnonia.mo.im.common.entity.NotifyMessage;
import com.garnonia.mo.im.common.entity.ReciptMessage;
import com.garnonia.mo.im.common.entity.UploadToken;
import com.garnonia.smack.packet.PAMessage;

import java.util.Collection;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public interface CommonListener extends PacketListener {

    void onConnectionSuccessful();

    void onLoginSuccessful();

    void onConnectionClosed();

    void onConnectionClosedOnError(Exception e);

    void onReconnectingIn(int seconds);

    void onReconnectionFailed(Exception e);

    void onReconnectionSuccessful();

    void onSubscribe(Presence presence);

    void onSubscribed(Presence presence);

    void onUnsubscribe(Presence presence);

    void onUnsubscribed(Presence presence);

    /**
     * The roster callbacks carry address strings rather than roster entry objects, and one call
     * can report several addresses at once.
     */
    void onRosterEntriesAdded(Collection<String> addresses);

    void onRosterEntriesDeleted(Collection<String> addresses);

    void onRosterEntriesUpdated(Collection<String> addresses);

    void onRosterPresenceChanged(Presence presence);

    void onAvailable(Presence p);

    void onUnavailable(Presence p);

    void onChatMessage(PAMessage paMsg);

    void onGroupInviteMessage(GroupInvite invite);

    void onGroupChatMessage(PAMessage paMsg);

    void onKicked();

    void onAddToGroup(PAMessage paMsg);

    void onFetchUploadToken(UploadToken uploadToken);

    void onReciptMessage(ReciptMessage reciptMessage);

    void onNotifyMessage(NotifyMessage notifyMesssage);

    /**
     * The query-result callbacks below pass on the raw reply Packet, so each implementation parses
     * the payload itself.
     */
    void onGroupsQueryResult(Packet packet);

    void onFriendsQueryResult(Packet packet);

    void onGroupMemberQueryResult(Packet packet);

    void onFetchUserDetailResult(Packet packet);

    void onFetchAddFromUserDetailResult(Packet packet);

    void onFetchAddBothUserDetailResult(Packet packet);

    void onFetchMyDetailResult(Packet packet);

    void onPingError();

    void onRosterNotify(String content);
}
