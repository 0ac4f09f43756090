/*
 * Forwards IM connection events to ServiceHandler. Almost every callback is passed straight on
 * with no work of its own. A successful login starts five syncs in a row. Roster additions,
 * updates and presence changes all lead to the same single roster refresh, and deletions are
 * handed over one jid at a time.
 */
package com.garnonia.mo.client.im;

import com.garnonia.mo.im.common.SimpleCommonListener;
import com.garnonia.mo.im.common.entity.GroupInvite;
import com.garnonia.mo.im.common.entity.NotifyMessage;
import com.garnonia.mo.im.common.entity.ReciptMessage;
import com.garnonia.mo.im.common.entity.UploadToken;
import com.garnonia.smack.packet.PAMessage;

import java.util.Collection;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * 把IM回调交给ServiceHandler处理；登录成功后开始同步好友、群、个人信息、上传token和未发送的消息。
 */
public class CommonListenerImpl extends SimpleCommonListener {

	private ServiceHandler handler;

	public CommonListenerImpl(ServiceHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onLoginSuccessful() {
		// Runs on every successful login, so after a reconnect the friends, groups, own details,
		// upload token and messages are synced again.
		handler.fetchFriendsAsyn();
		handler.fetchGroupsAsyn();
		handler.fetchMyDetailAsyn();
		// The no-argument form is called here; the upload token is then received by the
		// onFetchUploadToken(UploadToken) override below.
		handler.onFetchUploadToken();
		handler.syncMessageAsyn();
	}

	@Override
	public void onKicked() {
		handler.onKicked();
	}

	@Override
	public void onChatMessage(PAMessage paMsg) {
		handler.onChatMessage(paMsg);
	}

	@Override
	public void onGroupChatMessage(PAMessage paMsg) {
		handler.onGroupChatMessage(paMsg);
	}

	@Override
	public void onGroupInviteMessage(GroupInvite groupInvite) {
		handler.onGroupInviteMessage(groupInvite);
	}

	@Override
	public void onReciptMessage(ReciptMessage reciptMessage) {
		handler.onReciptMessage(reciptMessage);
	}

	@Override
	public void onNotifyMessage(NotifyMessage notifyMessage) {
		handler.onNotifyMessage(notifyMessage);
	}

	@Override
	public void onSubscribe(Presence subscribe) {
		handler.onSubscribe(subscribe);
	}

	@Override
	public void onSubscribed(Presence subscribed) {
		handler.onSubscribed(subscribed);
	}

	@Override
	public void onUnsubscribe(Presence unsubscribe) {
		// Passes the to and from addresses of the presence rather than the presence itself.
		handler.onUnsubscribedFriend(unsubscribe.getTo(), unsubscribe.getFrom());
	}

	@Override
	public void onRosterEntriesAdded(Collection<String> addresses) {
		// Added, updated and presence-changed events all trigger the same full roster refresh; the
		// address list is not used.
		handler.updateRosterAsyn();
	}

	@Override
	public void onRosterEntriesUpdated(Collection<String> addresses) {
		handler.updateRosterAsyn();
	}

	@Override
	public void onRosterEntriesDeleted(Collection<String> addresses) {
		// Deletions are reported per jid, so each removed entry is handled on its own. An empty
		// collection does nothing.
		for (String jid : addresses) {
			handler.onRosterEntriesDeleted(jid);
		}
	}

	@Override
	public void onRosterPresenceChanged(Presence presence) {
		handler.updateRosterAsyn();
	}

	@Override
	public void onRosterNotify(String jid) {
		handler.onRosterNotify(jid);
	}

	@Override
	public void onFetchUploadToken(UploadToken uploadToken) {
		handler.onFetchUploadToken(uploadToken);
	}

	@Override
	public void onFriendsQueryResult(Packet packet) {
		// Query results arrive as raw packets, and ServiceHandler parses them.
		handler.onFriendsQueryResult(packet);
	}

	@Override
	public void onGroupsQueryResult(Packet packet) {
		handler.onGroupsQueryResult(packet);
	}

	@Override
	public void onGroupMemberQueryResult(Packet packet) {
		handler.onGroupMemberQueryResult(packet);
	}

	@Override
	public void onFetchUserDetailResult(Packet packet) {
		handler.onFetchUserDetailResult(packet);
	}

	@Override
	public void onFetchMyDetailResult(Packet packet) {
		handler.onFetchMyDetailResult(packet);
	}

	@Override
	public void onFetchAddFromUserDetailResult(Packet packet) {
		handler.onFetchAddFromUserDetailResult(packet);
	}

	@Override
	public void onFetchAddBothUserDetailResult(Packet packet) {
		handler.onFetchAddBothUserDetailResult(packet);
	}
}
