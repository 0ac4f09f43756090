/*
 * Declares the client-facing surface of the IM layer: connection setup and teardown, two login
 * paths, presence state, listener registration, packet sending, and roster and identity accessors.
 * It also gives access to the friend, group, query and message sub-managers and to upload-token
 * and profile-edit requests. Listeners are registered as CommonListener objects, while getListener
 * hands back a single CommonListener. Request methods that return a Packet sit beside Async
 * variants that return nothing.
 */
package com.garnonia.mo.im.common;

import android.content.Context;

import com.garnonia.mo.im.common.adapter.XmppAdapter;
import com.garnonia.mo.im.common.util.JidManipulator;
import com.garnonia.smack.packet.PAIQ;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public interface ImManager {

	void createConnection() throws XMPPException;

	boolean isConnected();

	boolean isAuthenticated();

	PAIQ login(String username, String password) throws XMPPException,
			IOException;

	/**
	 * Declares a bare Exception, so callers must handle any checked exception. login, by contrast,
	 * narrows its failures to XMPPException and IOException.
	 */
	PAIQ moLogin(String customerId, String sign, String timestamp,
			long imDomain, String nikeName) throws Exception;

	void setUserOnline(String userName);

	void setUserOnline();

	void setUserOffline();

	void disconnect();

	void addListener(CommonListener l);

	void removeListener(CommonListener l);

	void sendPacket(Packet packet);

	Packet sendPacket(Packet paIQ, boolean ignoreReply);

	Presence getFriendStatus(String jid);

	XMPPConnection getConnection();

	CommonListener getListener();

	JidManipulator getJidManipulator();

	Context getContext();

	Roster getRoster();

	void sendRosterNotify();

	String getToken();

	String getUsername();

	String getServerName();

	String getPublicSercieName();

	String getResource();

	String getJid();

	String getConferenceHost();

	FriendManager getFriendManager();

	GroupManager getGroupManager();

	QueryManager getQueryManager();

	MessageManager getMessageManager();

	void fetchFileUploadTokenAsync(String name);

	Packet fetchFileUploadToken(String parseToFile);

	Packet editUserNickname(String name);

	Packet editUserIcon(String name);

	Packet editUserSignature(String name);

	/**
	 * Has the same parameter list as Android's Activity.dump, so an implementation can write its
	 * state into a debug dump with a line prefix.
	 */
	void dump(String prefix, FileDescriptor fd, PrintWriter writer,
			String[] args);

	boolean isOnline(String nickname);

	XmppAdapter getAdapter();

}
