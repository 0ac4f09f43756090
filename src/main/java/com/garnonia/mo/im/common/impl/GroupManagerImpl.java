/*
 * Builds and sends the group-chat (multi-user room) requests for the signed-in user, turning each
 * call into one IQ, presence or message packet handed to the shared ImManager. The ImManager
 * supplies the server name, the user's own JID and a JID helper, and it sends every packet. With
 * sendPacket(packet, true) the method returns the reply as a Packet. With false, or the
 * one-argument form, nothing is returned, and the async fetches tag their IQ with a fixed PacketId
 * so the reply can be told apart by its id. The adapter is created once and only handed out
 * through getAdapter.
 */
package com.garnonia.mo.im.common.impl;

import android.content.Context;
import android.text.TextUtils;

import com.garnonia.mo.im.common.GroupManager;
import com.garnonia.mo.im.common.ImManager;
import com.garnonia.mo.im.common.adapter.GroupAdapter;
import com.garnonia.mo.im.common.adapter.impl.GroupAdapterImpl;
import com.garnonia.mo.im.common.packet.JoinGroupExtension;
import com.garnonia.smack.PAParamItem;
import com.garnonia.smack.packet.PAIQ;
import com.garnonia.smack.packet.PAMessage;
import com.garnonia.smack.packet.PAPacketExtension;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;

public class GroupManagerImpl implements GroupManager {

    /**
     * Shared connection facade; every method reads the server name or own JID from it at call
     * time, so it must already be signed in before these requests make sense.
     */
    private ImManager im;
    private GroupAdapter adapter;

    public GroupManagerImpl(ImManager im) {

        this.im = im;
        adapter = new GroupAdapterImpl();
    }

    @Override
    public void fetchGroupListAsync() {
        // 异步获得群组列表
        PAIQ iq = new PAIQ();
        iq.setPacketID(PacketId.FETCH_GROUPS);
        iq.setType(IQ.Type.GET);
        iq.setTo(im.getServerName());
        iq.setQueryType("MucListQuery");
        iq.setNameSpace("paic:iq:muclistquery");
        // 需要参数 UserID
        iq.putParam("UserID", im.getJid());

        im.sendPacket(iq, false);// 异步获取
    }

    @Override
    public void fetchGroupMembersAsync(String groupJid) {
        // 发送获得群组详情的 IQ 包, 参数为群组 ID
        // 需要的返回内容为群中成员
        PAIQ iq = new PAIQ();
        iq.setPacketID(PacketId.FETCH_GROUP_DETAIL);
        iq.setType(IQ.Type.GET);
        iq.setTo(im.getServerName());
        iq.setFrom(im.getJid());
        iq.setQueryType("MucInfoQuery");
        iq.setNameSpace("paic:iq:mucinfoquery");

        // 需要参数 MucID
        iq.putParam("MucID", groupJid);
        // Asks the server to add these three semicolon-separated extra attributes to each member
        // in the reply.
        iq.putParam("MucExt", "MobilePhone;AlbumUrl;UserType");

        im.sendPacket(iq, false);
    }

    @Override
    public Packet fetchGroupList() {
        // 同步获得群组列表
        PAIQ iq = new PAIQ();
        iq.setType(IQ.Type.GET);
        iq.setTo(im.getServerName());
        iq.setQueryType("MucListQuery");
        iq.setNameSpace("paic:iq:muclistquery");
        // 需要参数 UserID
        iq.putParam("UserID", im.getJid());

        return im.sendPacket(iq, true);// 同步获取
    }

    @Override
    public Packet fetchGroupDetail(String groupJid) {
        // 发送获得群组详情的 IQ 包, 参数为群组 ID
        // 需要的返回内容为群中成员
        PAIQ iq = new PAIQ();
        iq.setType(IQ.Type.GET);
        iq.setTo(im.getServerName());
        iq.setFrom(im.getJid());
        iq.setQueryType("MucInfoQuery");
        iq.setNameSpace("paic:iq:mucinfoquery");

        // 需要参数 MucID
        iq.putParam("MucID", groupJid);
        iq.putParam("MucExt", "MobilePhone;AlbumUrl;UserType");

        return im.sendPacket(iq, true);
    }

    @Override
    public Packet createGroupId(String groupName) {
        // Asks the server for a new room node named groupName; the room itself is only created
        // once createGroup joins it with presence.
        PAIQ iq = new PAIQ();
        iq.setType(IQ.Type.GET);
        iq.setTo(im.getServerName());// 主机域名
        iq.setQueryType("nodeRequest");
        iq.setNameSpace("paic:iq:nodeRequest");
        iq.putParam("roomType", "1");
        iq.putParam("nodeName", groupName);

        return im.sendPacket(iq, true);
    }

    @Override
    public Packet createGroup(String groupJid, String nickName) {
        // Joining a room address that does not exist yet with an available presence is how the
        // room gets created; the empty muc extension marks the presence as a room join.
        Presence presence = new Presence(Presence.Type.available);
        // The occupant address is the room JID plus "/" plus the nickname, e.g. "room@host" and
        // "Ann" give "room@host/Ann"; without the resource part the presence is not a room join.
        presence.setTo(groupJid + "/" + nickName);
        PAPacketExtension e = new PAPacketExtension("x", "http://jabber.org/protocol/muc");
        presence.addExtension(e);
        return im.sendPacket(presence, true);
    }

    @Override
    public Packet fetchGroupInfo(String jid) {
        // A GET on the muc#owner query asks the room, not the server, for its configuration form,
        // so the IQ is addressed to the room JID.
        PAIQ iq = new PAIQ();
        iq.setType(IQ.Type.GET);
        iq.setTo(jid);
        iq.setQueryType("query");
        iq.setNameSpace("http://jabber.org/protocol/muc#owner");

        return im.sendPacket(iq, true);
    }

    @Override
    public Packet setGroupInfo(String groupJid, String groupName, boolean isTalkGroup, boolean isPersistent,
                               boolean isMemberOnly, boolean isAllowInvite, boolean canChangeNick, String password) {
        PAIQ iq = new PAIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(groupJid);
        iq.setQueryType("query");
        iq.setNameSpace("http://jabber.org/protocol/muc#owner");

        // The room settings travel as a submitted jabber:x:data form: an x element of type submit
        // holding one field per setting, each with a value child.
        PAParamItem paramItemX = new PAParamItem("x");
        paramItemX.addAttribute("xmlns", "jabber:x:data");
        paramItemX.addAttribute("type", "submit");

        // The hidden FORM_TYPE field must come first so the form is read as a room-config form.
        PAParamItem paramItemField1 = new PAParamItem("field");
        paramItemField1.addAttribute("var", "FORM_TYPE");
        paramItemField1.addAttribute("type", "hidden");

        PAParamItem paramValue1 = new PAParamItem("value", "http://jabber.org/protocol/muc#roomconfig");
        paramItemField1.addChild(paramValue1);

        paramItemX.addChild(paramItemField1);

        PAParamItem paramItemField2 = new PAParamItem("field");
        paramItemField2.addAttribute("var", "muc#roomconfig_roomname");
        paramItemField2.addAttribute("type", "text-single");
        PAParamItem paramValue2 = new PAParamItem("value", groupName);
        paramItemField2.addChild(paramValue2);
        paramItemX.addChild(paramItemField2);

        PAParamItem paramItemField3 = new PAParamItem("field");
        paramItemField3.addAttribute("var", "muc#roomconfig_publicroom");
        paramItemField3.addAttribute("type", "boolean");
        // This mapping is the inverse of the others: isTalkGroup true sends publicroom "0", and
        // false sends "1".
        PAParamItem paramValue3 = new PAParamItem("value", isTalkGroup ? "0" : "1");
        paramItemField3.addChild(paramValue3);
        paramItemX.addChild(paramItemField3);

        PAParamItem paramItemField4 = new PAParamItem("field");
        paramItemField4.addAttribute("var", "muc#roomconfig_persistentroom");
        paramItemField4.addAttribute("type", "boolean");
        PAParamItem paramValue4 = new PAParamItem("value", isPersistent ? "1" : "0");
        paramItemField4.addChild(paramValue4);
        paramItemX.addChild(paramItemField4);

        PAParamItem paramItemField5 = new PAParamItem("field");
        paramItemField5.addAttribute("var", "muc#roomconfig_membersonly");
        paramItemField5.addAttribute("type", "boolean");
        PAParamItem paramValue5 = new PAParamItem("value", isMemberOnly ? "1" : "0");
        paramItemField5.addChild(paramValue5);
        paramItemX.addChild(paramItemField5);


        PAParamItem paramItemField6 = new PAParamItem("field");
        paramItemField6.addAttribute("var", "muc#roomconfig_allowinvites");
        paramItemField6.addAttribute("type", "boolean");
        PAParamItem paramValue6 = new PAParamItem("value", isAllowInvite ? "1" : "0");
        paramItemField6.addChild(paramValue6);
        paramItemX.addChild(paramItemField6);

        PAParamItem paramItemField7 = new PAParamItem("field");
        paramItemField7.addAttribute("var", "x-muc#roomconfig_canchangenick");
        paramItemField7.addAttribute("type", "boolean");
        PAParamItem paramValue7 = new PAParamItem("value", canChangeNick ? "1" : "0");
        paramItemField7.addChild(paramValue7);
        paramItemX.addChild(paramItemField7);

        PAParamItem paramItemField8 = new PAParamItem("field");
        paramItemField8.addAttribute("var", "muc#roomconfig_maxusers");
        paramItemField8.addAttribute("type", "text-single");
        // The member cap is fixed at 200 here and in changeNameOfGroup, whatever the caller
        // passes.
        PAParamItem paramValue8 = new PAParamItem("value", "200");
        paramItemField8.addChild(paramValue8);
        paramItemX.addChild(paramItemField8);

        PAParamItem paramItemField9 = new PAParamItem("field");
        paramItemField9.addAttribute("var", "muc#roomconfig_passwordprotectedroom");
        paramItemField9.addAttribute("type", "boolean");
        // The protected flag follows the password: null or "" gives "0", and "secret" gives "1"
        // together with a roomsecret of "secret" below.
        PAParamItem paramValue9 = new PAParamItem("value", TextUtils.isEmpty(password) ? "0" : "1");
        paramItemField9.addChild(paramValue9);
        paramItemX.addChild(paramItemField9);

        PAParamItem paramItemField10 = new PAParamItem("field");
        paramItemField10.addAttribute("var", "muc#roomconfig_roomsecret");
        paramItemField10.addAttribute("type", "text-single");
        PAParamItem paramValue10 = new PAParamItem("value", password);
        paramItemField10.addChild(paramValue10);
        paramItemX.addChild(paramItemField10);

        iq.addParamItem(paramItemX);

        return im.sendPacket(iq, true);
    }

    @Override
    public void invitePeopleToGroup(Context context, String groupId, String guestJid) {
        // Sent to the room rather than to the guest: the room forwards the invite element to
        // guestJid, with the fixed reason text "invite you".
        PAMessage message = new PAMessage();
        message.setTo(groupId);
        message.setFrom(im.getJid());

        PAParamItem inviteXItem = new PAParamItem("x");
        inviteXItem.addAttribute("xmlns", "http://jabber.org/protocol/muc#user");

        PAParamItem inviteItem = new PAParamItem("invite");
        inviteItem.addAttribute("to", guestJid);

        PAParamItem reasonItem = new PAParamItem("reason", "invite you");
        inviteItem.addChild(reasonItem);

        inviteXItem.addChild(inviteItem);

        message.setBody(inviteXItem);
        // Fire-and-forget: the one-argument send gives no reply, so a failed invite is not
        // reported here.
        im.sendPacket(message);
    }

    @Override
    public Packet removeFromGroup(String groupId, String nickName) {
        // An admin SET that gives the occupant the role "none" removes them from the room by room
        // nickname, not by real JID; the reason is sent empty.
        PAIQ iq = new PAIQ();
        iq.setTo(groupId);
        iq.setFrom(im.getJid());
        iq.setType(IQ.Type.SET);
        iq.setQueryType("query");
        iq.setNameSpace("http://jabber.org/protocol/muc#admin");

        PAParamItem item = new PAParamItem("item");
        item.addAttribute("nick", nickName);
        item.addAttribute("role", "none");

        PAParamItem reason = new PAParamItem("reason", "");
        item.addChild(reason);

        iq.setSendData(item);

        return im.sendPacket(iq, true);
    }

    @Override
    public Packet quitFromGroup(String groupId) {
        // Leaving is an unavailable presence to the room; the extra muc#user action item
        // "leaveRoom" goes beyond the plain presence and is server-specific.
        Presence presence = new Presence(Presence.Type.unavailable);
        presence.setFrom(im.getJid());
        presence.setTo(groupId);
        PAPacketExtension e = new PAPacketExtension("x", "http://jabber.org/protocol/muc#user");
        e.addParamItem(new PAParamItem("action", "leaveRoom"));
        presence.addExtension(e);
        return im.sendPacket(presence, true);
    }

    @Override
    public void quitFromGroupAsync(String groupId) {
        // Builds the same packet as quitFromGroup, but does not wait for a reply.
        Presence presence = new Presence(Presence.Type.unavailable);
        presence.setFrom(im.getJid());
        presence.setTo(groupId);
        PAPacketExtension e = new PAPacketExtension("x", "http://jabber.org/protocol/muc#user");
        e.addParamItem(new PAParamItem("action", "leaveRoom"));
        presence.addExtension(e);
        im.sendPacket(presence, false);
    }

    @Override
    public Packet changeNickNameInGroup(String groupId, String nickName) {
        // Re-sending an available presence to the room with a different resource switches the
        // user's nickname in that room; unlike a join, no muc extension is attached.
        Presence presence = new Presence(Presence.Type.available);
        presence.setTo(groupId + "/" + nickName);// 挂包时使用的是到组的完整名称, 并且在这里使用出现名称,
        return im.sendPacket(presence, true);
    }

    @Override
    public Packet changeNameOfGroup(String groupId, String newName) {
        // Renaming resubmits the room-config form with only the FORM_TYPE, roomname and maxusers
        // fields, so other settings stay as they are.
        PAIQ iq = new PAIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(groupId);
        iq.setFrom(im.getJid());
        iq.setQueryType("query");
        iq.setNameSpace("http://jabber.org/protocol/muc#owner");

        PAParamItem paramItemX = new PAParamItem("x");
        paramItemX.addAttribute("xmlns", "jabber:x:data");
        paramItemX.addAttribute("type", "submit");

        PAParamItem paramItemField1 = new PAParamItem("field");
        paramItemField1.addAttribute("var", "FORM_TYPE");
        paramItemField1.addAttribute("type", "hidden");

        PAParamItem paramValue1 = new PAParamItem("value", "http://jabber.org/protocol/muc#roomconfig");
        paramItemField1.addChild(paramValue1);

        paramItemX.addChild(paramItemField1);

        PAParamItem paramItemField2 = new PAParamItem("field");
        paramItemField2.addAttribute("var", "muc#roomconfig_roomname");
        paramItemField2.addAttribute("type", "text-single");
        PAParamItem paramValue2 = new PAParamItem("value", newName);
        paramItemField2.addChild(paramValue2);
        paramItemX.addChild(paramItemField2);

        PAParamItem paramItemField3 = new PAParamItem("field");
        paramItemField3.addAttribute("var", "muc#roomconfig_maxusers");
        paramItemField3.addAttribute("type", "text-single");
        PAParamItem paramValue3 = new PAParamItem("value", "200");// 群成员最大数为200
        paramItemField3.addChild(paramValue3);
        paramItemX.addChild(paramItemField3);

        iq.addParamItem(paramItemX);

        return im.sendPacket(iq, true);
    }

    @Override
    public Packet setAlbumOfGroup(String groupId, String photoUrl) {
        PAIQ iq = new PAIQ();
        iq.setType(IQ.Type.SET);
        // Unlike the muc#owner calls this goes to the server, so the room is named by parameter:
        // roomId is the username part of groupId from the JID helper.
        iq.setTo(im.getServerName());
        iq.setFrom(im.getJid());
        iq.setQueryType("MUCPortrait");
        iq.setNameSpace("paic:iq:uploadmucportrait");
        // 需要参数 portraitUrl roomId
        iq.putParam("portraitUrl", photoUrl);
        iq.putParam("roomId",im.getJidManipulator().getUsername(groupId));
        return im.sendPacket(iq, true);
    }

    @Override
    public Packet getAlbumOfGroup(String groupId) {
        // The same query type as setAlbumOfGroup, told apart only by the download namespace and
        // the GET type.
        PAIQ iq = new PAIQ();
        iq.setType(IQ.Type.GET);
        iq.setTo(im.getServerName());
        iq.setFrom(im.getJid());
        iq.setQueryType("MUCPortrait");
        iq.setNameSpace("paic:iq:downloadmucportrait");
        // 需要参数 roomId
        iq.putParam("roomId",im.getJidManipulator().getUsername(groupId));

        return im.sendPacket(iq, true);
    }

    @Override
    public Packet setPassword(String groupId, String newPswd) {
        // A room-config form carrying only the password fields; an empty or null newPswd sends
        // protected "0", which turns protection off.
        PAIQ iq = new PAIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(groupId);
        iq.setFrom(im.getJid());
        iq.setQueryType("query");
        iq.setNameSpace("http://jabber.org/protocol/muc#owner");

        PAParamItem paramItemX = new PAParamItem("x");
        paramItemX.addAttribute("xmlns", "jabber:x:data");
        paramItemX.addAttribute("type", "submit");

        PAParamItem paramItemField1 = new PAParamItem("field");
        paramItemField1.addAttribute("var", "FORM_TYPE");
        paramItemField1.addAttribute("type", "hidden");

        PAParamItem paramValue1 = new PAParamItem("value", "http://jabber.org/protocol/muc#roomconfig");
        paramItemField1.addChild(paramValue1);
        paramItemX.addChild(paramItemField1);

        PAParamItem paramItemField9 = new PAParamItem("field");
        paramItemField9.addAttribute("var", "muc#roomconfig_passwordprotectedroom");
        paramItemField9.addAttribute("type", "boolean");
        PAParamItem paramValue9 = new PAParamItem("value", TextUtils.isEmpty(newPswd) ? "0" : "1");
        paramItemField9.addChild(paramValue9);
        paramItemX.addChild(paramItemField9);

        PAParamItem paramItemField10 = new PAParamItem("field");
        paramItemField10.addAttribute("var", "muc#roomconfig_roomsecret");
        paramItemField10.addAttribute("type", "text-single");
        PAParamItem paramValue10 = new PAParamItem("value", newPswd);
        paramItemField10.addChild(paramValue10);
        paramItemX.addChild(paramItemField10);

        iq.addParamItem(paramItemX);

        return im.sendPacket(iq, true);
    }

    @Override

    public Packet agreedToJoinGroup(String groupJid, String nickName) {
        // The same join presence as createGroup, with the user's own JID set as sender; it answers
        // an invitation by entering the room.
        Presence presence = new Presence(Presence.Type.available);
        presence.setFrom(im.getJid());
        presence.setTo(groupJid + "/" + nickName);
        PAPacketExtension e = new PAPacketExtension("x", "http://jabber.org/protocol/muc");
        presence.addExtension(e);

        return im.sendPacket(presence, true);
    }

    @Override
    public Packet refuseToJoinGroup(String hostOFGroup, String groupName, String reason) {
        // The decline is addressed to groupName, which is used as the room address; the room
        // relays it to hostOFGroup with the caller's reason.
        PAMessage message = new PAMessage();
        message.setTo(groupName);
        message.setFrom(im.getJid());

        PAParamItem inviteXItem = new PAParamItem("x");
        inviteXItem.addAttribute("xmlns", "http://jabber.org/protocol/muc#user");

        PAParamItem declineItem = new PAParamItem("decline");
        declineItem.addAttribute("to", hostOFGroup);

        PAParamItem reasonItem = new PAParamItem("reason", reason);
        declineItem.addChild(reasonItem);

        inviteXItem.addChild(declineItem);

        message.setBody(inviteXItem);

        return im.sendPacket(message, true);
    }

    @Override
    public GroupAdapter getAdapter() {
        return adapter;
    }

	/**
	 * 按名称查询群 (不含讨论组)
	 */
	@Override
	public Packet searchGroups(String groupName) {
		PAIQ iq = new PAIQ();
		
		// Uses the same list query as fetchGroupList but filters by natural name, not by UserID,
		// so it searches all groups rather than listing the user's own.
		iq.setTo(im.getServerName());
		iq.setType(IQ.Type.GET);
		iq.setQueryType("MucListQuery");
        iq.setNameSpace("paic:iq:muclistquery");
        
        // 需要参数 naturalName
        iq.putParam("naturalName", groupName);
        // "1" asks the server to leave discussion groups out of the results.
        iq.putParam("NoDiscuss", "1");
		
		return im.sendPacket(iq, true);
	}

	/**
	 * 加入群
	 */
	@Override
	public Packet joinGroup(String groupId, String nickname, String password) {
		Presence presence = new Presence(Presence.Type.available); 
		presence.setTo(groupId + "/" + nickname);//挂包时使用的是到组的完整名称, 并且在这里使用出现名称, 
		
		// Unlike createGroup's bare muc extension, this one carries the room password for
		// protected rooms.
		PacketExtension extension = new JoinGroupExtension(password);
		presence.addExtension(extension);
		
		return im.sendPacket(presence, true);
	}

	/**
	 * 设置讨论组的消息通知开关
	 */
	@Override
	public Packet setMessageSwitch(String roomId, boolean switchOn) {
		// Goes to the server, not the room, naming the room by the username part of roomId.
		PAIQ iq = new PAIQ();
		
		iq.setType(IQ.Type.SET);
		iq.setFrom(im.getJid());
		iq.setTo(im.getServerName());
		iq.setQueryType("messageswitch");
		iq.setNameSpace("paic:iq:messageswitch");
		
		// 设置参数
		iq.putParam("ref", im.getJidManipulator().getUsername(roomId));
		// reftype and state are sent as numbers; state is 1 to turn notifications on and 0 to turn
		// them off.
		iq.putParam("reftype", 1);
		iq.putParam("state", switchOn ? 1 : 0);
		
		return im.sendPacket(iq, true);
	}

	/**
	 * 异步设置讨论组的消息通知开关
	 */
	@Override
	public void setMessageSwitchAsync(String roomId, boolean switchOn) {
		// Same packet as setMessageSwitch; the reply is not awaited, and no fixed packet id is
		// set.
		PAIQ iq = new PAIQ();
		
		iq.setType(IQ.Type.SET);
		iq.setFrom(im.getJid());
		iq.setTo(im.getServerName());
		iq.setQueryType("messageswitch");
		iq.setNameSpace("paic:iq:messageswitch");
		
		// 设置参数
		iq.putParam("ref", im.getJidManipulator().getUsername(roomId));
		iq.putParam("reftype", 1);
		iq.putParam("state", switchOn ? 1 : 0);
		
		im.sendPacket(iq, false);
	}
}
