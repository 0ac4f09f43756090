/*
 * Gives every CommonListener callback an empty body, so a caller can subclass it and override only
 * the events it needs. Any callback that isn't overridden drops its argument without a trace,
 * including connection errors, kicks and ping failures. It holds no fields, so one instance
 * carries no state between events.
 */
package com.garnonia.mo.im.common;

import com.garnonia.mo.im.common.entity.GroupInvite;
import com.garnonia.mo.im.common.entity.NotifyMessage;
import com.garnonia.mo.im.common.entity.ReciptMessage;
import com.garnonia.mo.im.common.entity.UploadToken;
import com.garnonia.smack.packet.PAMessage;

import java.util.Collection;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Empty implementation of {@link CommonListener}.
 */
public class SimpleCommonListener implements CommonListener {

	/**
	 * Receives each raw packet and does nothing with it; override to inspect packets.
	 */
	@Override
	public void processPacket(Packet packet) {
		
	}

	@Override
	public void onSubscribe(Presence subscribe) {
		
	}

	@Override
	public void onSubscribed(org.jivesoftware.smack.packet.Presence subscribed) {
		
	}

	@Override
	public void onUnsubscribe(org.jivesoftware.smack.packet.Presence unsubscribe) {
		
	}

	@Override
	public void onUnsubscribed(org.jivesoftware.smack.packet.Presence unsubscribed) {
		
	}

	@Override
	public void onReciptMessage(ReciptMessage reciptMessage) {
		
	}

	@Override
	public void onChatMessage(PAMessage paMsg) {
		
	}

	@Override
	public void onGroupInviteMessage(GroupInvite groupInvite) {
		
	}

	@Override
	public void onGroupChatMessage(PAMessage paMsg) {
		
	}

	@Override
	public void onReconnectionSuccessful() {
		
	}

	/**
	 * The exception passed in is ignored; override this to log or report failed reconnection.
	 */
	@Override
	public void onReconnectionFailed(Exception e) {
		
	}

	@Override
	public void onReconnectingIn(int in) {
		
	}

	/**
	 * Ignoring this hides connection loss from the subclass unless it is overridden.
	 */
	@Override
	public void onConnectionClosedOnError(Exception e) {
		
	}

	@Override
	public void onConnectionClosed() {	
		
	}

	@Override
	public void onConnectionSuccessful() {
		
	}

	@Override
	public void onLoginSuccessful() {
		
	}

	@Override
	public void onRosterPresenceChanged(Presence presence) {
		
	}

	@Override
	public void onRosterEntriesUpdated(Collection<String> addresses) {
		
	}

	@Override
	public void onRosterEntriesDeleted(Collection<String> addresses) {
		
	}

	@Override
	public void onRosterEntriesAdded(Collection<String> addresses) {
		
	}

	@Override
	public void onAvailable(Presence presence) {
		
	}

	@Override
	public void onUnavailable(Presence presence) {
		
	}

	/**
	 * Empty, so a kicked session goes unnoticed unless a subclass reacts here.
	 */
	@Override
	public void onKicked() {
		
	}

	@Override
	public void onAddToGroup(PAMessage paMsg) {
		
	}

	@Override
	public void onFetchUploadToken(UploadToken uploadToken) {
		
	}

	@Override
	public void onNotifyMessage(NotifyMessage notifyMessage) {
		
	}

	@Override
	public void onGroupsQueryResult(Packet packet) {
		
	}

	@Override
	public void onGroupMemberQueryResult(Packet packet) {
		
	}

	@Override
	public void onFetchUserDetailResult(Packet packet) {
		
	}

	@Override
	public void onFriendsQueryResult(Packet packet) {
		
	}

	@Override
	public void onFetchMyDetailResult(Packet packet) {
		
	}

	/**
	 * PingManagerImpl calls this after three failed pings in a row, and stops pinging. With this
	 * empty body nothing reacts, so a subclass must override it to reconnect or report.
	 */
	@Override
	public void onPingError() {
		
	}

	@Override
	public void onRosterNotify(String type) {
		
	}

	@Override
	public void onFetchAddFromUserDetailResult(Packet packet) {
		
	}

	@Override
	public void onFetchAddBothUserDetailResult(Packet packet) {
		
	}

}
