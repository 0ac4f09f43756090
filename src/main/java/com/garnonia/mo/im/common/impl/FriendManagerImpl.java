/*
 * Builds roster, subscription and message-switch packets for the current user and hands each to
 * ImManager.sendPacket. Roster changes are PAIQ packets of query type "query" in the
 * jabber:iq:roster namespace carrying one item element, while fetches use the paic:iq:roster
 * namespace with a qtype parameter. Methods that return a Packet pass true as the second
 * sendPacket argument and return its result, while the async variants pass false and return
 * nothing. Presence methods use the one-argument sendPacket and return nothing.
 */
package com.garnonia.mo.im.common.impl;

import com.garnonia.mo.im.common.FriendManager;
import com.garnonia.mo.im.common.ImManager;
import com.garnonia.mo.im.common.adapter.FriendAdapter;
import com.garnonia.mo.im.common.adapter.impl.FriendAdapterImpl;
import com.garnonia.smack.PAParamItem;
import com.garnonia.smack.packet.PAIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class FriendManagerImpl implements FriendManager{
	
	private ImManager im;
	private FriendAdapter adapter;
	
	public FriendManagerImpl(ImManager im){
		this.im = im;
		// The adapter shares the same ImManager and is created once per manager.
		adapter = new FriendAdapterImpl(im);
	}
	
	@Override
	public Packet fetchFriendLists(){
		PAIQ iq = new PAIQ();
		iq.setType(IQ.Type.GET);
		iq.setFrom(im.getJid());
		iq.setQueryType("query");
		iq.setNameSpace("paic:iq:roster");
		// qtype "normal" distinguishes this fetch from fetchFriendsAsync, which sends "mosys".
		iq.putParam("qtype", "normal");
		return im.sendPacket(iq, true);
	}
	
	@Override
	public Packet removeFriend(String fromJid,String name,String group){
		PAIQ iq = new PAIQ();
		iq.setType(IQ.Type.SET);
		iq.setFrom(im.getJid());
		iq.setQueryType("query");
		iq.setNameSpace("jabber:iq:roster");
		PAParamItem item = new PAParamItem("item");
		item.addAttribute("jid", fromJid);
		item.addAttribute("name", name);
		item.addAttribute("subscription", "remove");//add delete state
		// The group child is filled from the caller's group argument, unlike addFriend, which
		// always uses "friends".
		item.addChild(new PAParamItem("group",group));
		iq.setSendData(item);
		return im.sendPacket(iq, true);
	}

	@Override
	public Packet addFriend(String jid,String name) {
		PAIQ paiq = createAddFriendPacket(jid, name);
		return im.sendPacket(paiq, true);
	}

	private PAIQ createAddFriendPacket(String jid, String name) {
		PAIQ paiq = new PAIQ();
		paiq.setType(IQ.Type.SET);
		paiq.setFrom(im.getJid());
		paiq.setQueryType("query");
		paiq.setNameSpace("jabber:iq:roster");
		PAParamItem item = new PAParamItem("item");
		item.addAttribute("jid", jid);
		item.addAttribute("name", name);		
		// New contacts always go into the "friends" group, and the item carries no subscription
		// attribute.
		item.addChild(new PAParamItem("group","friends"));
		paiq.setSendData(item);
		return paiq;
	}
	
	@Override
	public Packet move2BlackList(String fromJid,String name){
		PAIQ iq = new PAIQ();
		iq.setType(IQ.Type.SET);
		iq.setFrom(im.getJid());
		iq.setQueryType("query");
		iq.setNameSpace("jabber:iq:roster");
		PAParamItem items = new PAParamItem("item");
		items.addAttribute("jid", fromJid);
		items.addAttribute("name",name);
		// Blacklisting keeps subscription "both" and only moves the item into the "blacklist"
		// group.
		items.addAttribute("subscription", "both");
		items.addChild(new PAParamItem("group", "blacklist"));
		iq.setSendData(items);
		return im.sendPacket(iq, true);
	}

	@Override
	public Packet changeRemarkName(String fromJid,String toJid, String nickName) {
		PAIQ paiq = new PAIQ();
		paiq.setType(IQ.Type.SET);
		// Unlike the other roster methods, the sender is the fromJid argument rather than
		// im.getJid(), and no group child is sent.
		paiq.setFrom(fromJid);
		paiq.setQueryType("query");
		paiq.setNameSpace("jabber:iq:roster");
		PAParamItem item = new PAParamItem("item");
		item.addAttribute("jid", toJid);
		item.addAttribute("name", nickName);
		item.addAttribute("subscription", "both");
		paiq.setSendData(item);
		return im.sendPacket(paiq, true);
	}

	@Override
	public FriendAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void subscribedFriend(String from,String to) {
		// As in standard XMPP presence handling, subscribed approves a subscription request from
		// the other party.
		Presence p = new Presence(org.jivesoftware.smack.packet.Presence.Type.subscribed);
		p.setFrom(from);
		p.setTo(to);
		im.sendPacket(p);
	}

	@Override
	public void subscribeFriend(String from, String to) {
		// subscribe asks the other party for permission to see their presence.
		Presence p = new Presence(org.jivesoftware.smack.packet.Presence.Type.subscribe);
		p.setFrom(from);
		p.setTo(to);
		im.sendPacket(p);
	}

	@Override
	public void unsubscribeFriend(String from, String to) {
		// unsubscribe cancels this side's own subscription to the other party.
		Presence p =new Presence(org.jivesoftware.smack.packet.Presence.Type.unsubscribe); 
		p.setFrom(from);
		p.setTo(to);
		im.sendPacket(p);
	}

	@Override
	public void unsubscribedFriend(String from, String to) {
		// unsubscribed revokes or refuses the other party's subscription to this side.
		Presence p = new Presence(org.jivesoftware.smack.packet.Presence.Type.unsubscribed);
		p.setFrom(from);
		p.setTo(to);
		im.sendPacket(p);
	}

	@Override
	public void fetchFriendsAsync() {
		PAIQ iq = new PAIQ();
		// A fixed packet ID rather than a generated one, so every async fetch carries
		// "FETCH_FRIENDS".
		iq.setPacketID("FETCH_FRIENDS");
		iq.setType(IQ.Type.GET);
		iq.setFrom(im.getJid());
		iq.setQueryType("query");
		iq.setNameSpace("paic:iq:roster");
		iq.putParam("qtype", "mosys");
		im.sendPacket(iq, false);
	}
	
	@Override
	public Packet setMessageSwitch(String jid, boolean onOff){		
		PAIQ iq = new PAIQ();
		iq.setType(IQ.Type.SET);
		iq.setFrom(im.getJid());
		iq.setTo(im.getServerName());
		iq.setQueryType("messageswitch");
		iq.setNameSpace("paic:iq:messageswitch");
		// ref is whatever getUsername returns for jid and reftype is always 0. onOff true sends
		// state 1 and false sends 0.
		iq.putParam("ref", im.getJidManipulator().getUsername(jid));
		iq.putParam("reftype", 0);
		iq.putParam("state", onOff ? 1 : 0);
		return im.sendPacket(iq,true);
	}
	
	@Override
	public void setMessageSwitchAsync(String jid, boolean onOff) {
		PAIQ iq = new PAIQ();
		iq.setType(IQ.Type.SET);
		iq.setFrom(im.getJid());
		iq.setTo(im.getServerName());
		iq.setQueryType("messageswitch");
		iq.setNameSpace("paic:iq:messageswitch");
		// Builds the same packet as setMessageSwitch; only the false flag and the missing return
		// differ.
		iq.putParam("ref", im.getJidManipulator().getUsername(jid));
		iq.putParam("reftype", 0);
		iq.putParam("state", onOff ? 1 : 0);
		im.sendPacket(iq, false);
	}

}
