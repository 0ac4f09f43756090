package com.garnonia.mo.im.common;

import android.content.Context;

import com.garnonia.mo.im.common.adapter.GroupAdapter;

import org.jivesoftware.smack.packet.Packet;

/**
 * Group operations. Methods returning Packet give the caller the reply. setMessageSwitchAsync,
 * quitFromGroupAsync, fetchGroupListAsync, fetchGroupMembersAsync and invitePeopleToGroup return
 * nothing, so their outcome must reach the app another way.
 */
public interface GroupManager {
    /**
     * 群聊适配器
     */
    public GroupAdapter getAdapter();


    /**
     * 获取群信息
     */
    public Packet fetchGroupInfo(String groupId);

    /**
     * 设置群信息<br>
     *
     * @param groupId         群Id
     * @param groupName       群组名称
     * @param mute            所有人禁言
     * @param police          是否启用报警
     * @param inviteNeedAgree 邀请好友加群需要群主和管理员同意
     * @param needPwd         设置群密码
     * @param isPublic        是否为公有群聊
     * @param description     群描述
     */
    public Packet setGroupInfo(String groupId, String groupName, boolean mute,
                               boolean police, boolean inviteNeedAgree, boolean needPwd,
                               boolean isPublic, String description);


    /**
     * 邀请好友加群
     *
     * @param invitationFlags 邀请标志
     */
    public void invitePeopleToGroup(Context context, String meJid, String invitationFlags);

    /**
     * 答复是否同意加群<br>
     *
     * @param roomJid 会议地址
     */
    public Packet agreedToJoinGroup(String roomJid, String agreed);

    /**
     * 获取群相册
     *
     * @param groupId 群Id
     */
    public Packet getAlbumOfGroup(String groupId);

    /**
     * 设置群相册<br>
     *
     * @param groupId 群id
     * @param url     文件地址
     */
    public Packet setAlbumOfGroup(String groupId, String url);

    /**
     * 设置群名称<br>
     *
     * @param groupId   群id
     * @param groupName 群名称
     */
    public Packet changeNameOfGroup(String groupId, String groupName);

    /**
     * 修改我在群名称<br>
     *
     * @param groupId  群id
     * @param nickName 我在群中的昵称
     */
    public Packet changeNickNameInGroup(String groupId, String nickName);

    /**
     * 设置消息免打扰<br>
     *
     * @param groupId 群id
     */
    public Packet setMessageSwitch(String groupId, boolean agreeOrEmpty);

    /**
     * Variant of setMessageSwitch with the same arguments that hands no reply back.
     */
    void setMessageSwitchAsync(String groupId, boolean agreeOrEmpty);

    /**
     * 设置密码, 用于私有群聊<br>
     */
    public Packet setPassword(String groupId, String password);


    /**
     * 拒绝加群<br>
     *
     * @param roomJid 会议地址
     * @param jid     加入者jid
     * @param reason  拒绝原因
     */
    public Packet refuseToJoinGroup(String roomJid, String jid,
                                    String reason);

    /**
     * 申请加群<br>
     *
     * @param roomJid 会议地址
     * @param message 申请理由
     * @param type    是否创建密码验证
     */
    public Packet joinGroup(String roomJid, String message, String type);

    /**
     * 创建id
     *
     * @param groupName 群名称
     */
    public Packet createGroupId(String groupName);

    /**
     * 创建群
     *
     * @param organizedId 组织id
     * @param groupName   群名称
     */
    public Packet createGroup(String organizedId, String groupName);

    /**
     * 移除群成员
     *
     * @param bearid    操作者id
     * @param removeIds 需要移除的成员id
     */
    public Packet removeFromGroup(String bearid, String removeIds);

    /**
     * 退出群
     *
     * @param roomJid 需要退出的群id
     */
    public Packet quitFromGroup(String roomJid);

    /**
     * Variant of quitFromGroup that takes the same room JID and hands no reply back.
     */
    void quitFromGroupAsync(String roomjid);

    /**
     * Synchronous form that returns the reply; fetchGroupListAsync is the variant that returns
     * nothing.
     */
    public Packet fetchGroupList();

    void fetchGroupListAsync();

    /**
     * Takes a room JID, while fetchGroupDetail and fetchGroupInfo take a group id.
     */
    void fetchGroupMembersAsync(String roomJid);

    /**
     * 获取群详情
     */
    public Packet fetchGroupDetail(String groupId);

    /**
     * 群搜索
     */
    public Packet searchGroups(String key);
}
