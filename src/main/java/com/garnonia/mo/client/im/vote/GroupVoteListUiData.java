package com.garnonia.mo.client.im.vote;

/**
 * time is display text derived from createTime. createTime is epoch milliseconds and drives
 * sorting.
 */
public class GroupVoteListUiData {

	/** voteId */
	public String voteId;
	/** 发起投票人ID */
	public String uid;
	/** 投票主题 */
	public String title;
	/** 发起人名 */
	public String username;
	/** 创建时间 */
	public String time;
	/** 创建时间 */
	public long createTime;
	/** 投票群ID */
	public String groupId;
	/** 投票群名称 */
	public String groupName;
	/** 是否关闭 */
	public boolean closed;
	/** 头像地址 */
	public String iconUrl;
}
