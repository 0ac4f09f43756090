/*
 * Declares the friend-list operations for the IM layer. Most request methods return a Packet to
 * the caller. fetchFriendsAsync and setMessageSwitchAsync return void, so their callers get
 * nothing back from the call itself.
 */
package com.garnonia.mo.im.common;

import com.garnonia.mo.im.common.adapter.FriendAdapter;

import org.jivesoftware.smack.packet.Packet;

public interface FriendManager {
    FriendAdapter getAdapter();

    Packet fetchFriendLists();

    void fetchFriendsAsync();

    /**
     * 添加某个人为好友
     *
     * @param jid    好友
     * @param reason 添加好友时的介绍语
     */
    Packet addFriend(String jid, String reason);

    /**
     * The four subscription methods share the (subject, presenceStatus) signature and differ only
     * in which subscription step they name.
     */
    void subscribeFriend(String subject, String presenceStatus);

    void subscribedFriend(String subject, String presenceStatus);

    void unsubscribeFriend(String subject, String presenceStatus);

    void unsubscribedFriend(String subject, String presenceStatus);

    /**
     * 移除好友
     *
     * @param remove 从好友中移除某一个人
     */
    Packet removeFriend(String remove, String isGroup, String desJID);

    /**
     * 设置显示个人信息<br>
     *
     * @param remarkName 备注名称
     * @param des        描述
     */
    Packet changeRemarkName(String friend, String remarkName, String des);

    /**
     * 消息提醒开关
     */
    Packet setMessageSwitch(String friend, boolean agreed);

    void setMessageSwitchAsync(String friend, boolean agreed);

    /**
     * 加黑名单
     */
    Packet move2BlackList(String subject, String desJID);

}
