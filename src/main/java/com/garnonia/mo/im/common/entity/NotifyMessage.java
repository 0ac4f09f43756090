package com.garnonia.mo.im.common.entity;

/**
 * A flat holder for every notification kind. Fields are public and unchecked, and what each one
 * means depends on command, as the field comments list. Fields a command does not use stay null,
 * or 0 for createCst. Check command before reading any other field.
 */
public class NotifyMessage {
	/**
	 * 删除好友<br>搜索好友申请<br>新好友通知<br>同意别人的好友申请<br> 拒绝别人的好友申请<br>
	 * 我的一个朋友改了微信名<br>我的一个朋友改了个性签名<br> 我的一个朋友改了头像<br>
	 * 集团管理员 创建了 xxx群<br> 集团管理员 加入 xxx群<br> 集团部门 某成员 加入 xxx群<br> 集团管理员 将
	 * 某成员 加入 xxx群<br> 集团部门 某成员 退出 xxx群<br> 集团部门 某成员 被 集团管理员 请出群<br> 集团部门
	 * 某成员 被 集团管理员 加入 xxx群<br> 群名修改，现群名：xxx<br> 同意了您的群邀请<br> 拒绝了您的群邀请<br>
	 * xxx群被群主解散<br>
	 */
	public String command;
	
	/**
	 * 自己的jid<br>
	 */
	public String myJid;
	
	/**
	 * 我的一个朋友改了微信名 改了头像 的jid<br>
	 * 集团管理员 创建了   的jid<br>
	 * 集团管理员 加入   的jid<br>
	 * 集团部门 某成员 加入   的jid<br>
	 * 集团管理员 将 某成员 加入   的jid<br>
	 * 集团部门 某成员 退出   的jid<br>
	 * 集团部门 某成员 被 集团管理员 请出群  的jid<br> 
	 * 集团部门 某成员 被 集团管理员 加入   的jid<br>
	 * 群名修改，现群名：xxx  的jid<br> 
	 * 同意了您的群邀请 的jid<br> 
	 * 拒绝了您的群邀请 的jid<br> 
	 * 群被群主解散 的jid<br>
	 */
	public String jid;
	
	/**
	 * 一个朋友的昵称(删除好友 我的一个朋友改了微信名"OF命令" 集团部门 某成员 退出 xxx群 的 某成员) <br>
	 */
	public String nickname;
	
	/**
	 * OF命令 搜索好友申请 的 chatalone<br>
	 * 新好友通知 的 chatalone<br>
	 * 同意别人的好友申请 的 chatalone<br> 
	 * 拒绝别人的好友申请 的 chatalone<br>
	 */
	public String name;
	
	/**
	 * 头像 搜索好友申请 的 照片<br> 
	 * 同意别人的好友申请 的 照片<br>
	 */
	public String albumurl;
	
	/**
	 * 改个性签名 的 签名<br> 
	 * 集团管理员 创建了 集团统计 的集团统计<br>
	 * 群名修改，现群名 的新群名<br>
	 * 同意了您的群邀请 的 历史信息聊天记录<br>
	 * 拒绝您的群邀请 的 message<br>
	 * 群被群主解散 的 reason<br>
	 */
	public String content;
	
	/**
	 * 集团管理员 创建了 集团统计 的 集团统计中的活动id<br>
	 * 集团管理员 加入 的群名<br> 
	 * 集团其他部门 某成员 加入 的群名<br>
	 * 集团管理员 将 某成员 加入 xxx群 的 xxx群 的id<br>
	 * 集团部门 某成员 退出 xxx群 的 xxx群 的id<br>
	 * 集团部门 某成员 被 集团管理员 请出群  的 xxx群 的id<br>
	 * 集团部门 某成员 被 集团管理员 加入 xxx群 的 xxx群 的id<br>
	 * 群名修改，现群名 的 xxx群 的id<br>
	 * 同意了您的群邀请 的 群jid<br>
	 * 拒绝您的群邀请 的 群jid<br>
	 * 群被群主解散 的 xxx群 的 roomjid<br>
	 */
	public String groupJid;
	
	
	/**
	 * 集团管理员 创建了 集团统计 的 时间 <br>
	 * 集团管理员 加入 的时间 <br>
	 * 集团部门 某成员 加入 的时间 <br>
	 * 集团管理员 将 某成员 加入 xxx群 的 时间<br>
	 * 集团部门 某成员 退出 xxx群 的 时间<br> 
	 * 集团部门 某成员 被 集团管理员 请出群  的 时间<br>
	 * 集团部门 某成员 被 集团管理员 加入 xxx群 的 时间<br>
	 * 群名修改，现群名 的 时间<br>
	 * 群被群主解散 的 时间 <br>
	 */
	public long createCst;
	
	/**
	 * 群名修改，现群名 的 原通知id<br>
	 */
	public String packetId;
	
	/**
	 * 群名修改，现群名 的 newRoomName<br>
	 */
	public String newRoomName;
	
	
	/**
	 * 一个朋友改微信名 的 ORIGIN_JID<br>
	 * 改头像 的 jid<br>
	 * 集团管理员 创建了 集团统计 的 opName<br>
	 * 某成员 把 集团管理员 加入群 的 mucId<br>
	 * 某成员 被 集团管理员 加入 xxx群 的 mucId<br>
	 * 某成员 加入群 的  mucId<br>
	 * 某成员 被 集团管理员 请出群  的 mucId<br>
	 * 某成员 退出 xxx群 的 mucId<br>
	 * 群名修改，现群名 的 mucId<br>
	 * 同意了您的群邀请 的 inviteFrom<br>
	 * 拒绝了您的群邀请 的 jid<br>
	 * 群被群主解散 的 jid<br>
	 * 删除好友 的 jid<br>
	 */
	public String leaveJid;
	
	/**
	 * 群名修改，现群名 的 类型(是否新建群)<br>
	 */
	public org.jivesoftware.smack.packet.Message.Type type;
}
