/*
 * Result of a vote query: value groups the vote itself, its options, the caller's own choices, a
 * total count and per-option voter details in a map keyed by string. The nested types are
 * serializable holders with public fields. VoteInfo and VoteChoice turn their string status fields
 * into booleans by comparing against constants, with the constant on the left so a null field
 * yields false rather than throwing.
 */
package com.garnonia.mo.client.net.pojo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class VoteInfoResult extends BaseResult{
	public VoteInfoValue value;
	
	public static class VoteInfoValue implements Serializable{
		private static final long serialVersionUID = -552449060317024103L;
		/**
		 * 投票值
		 */
		public VoteInfo voteInfoDTO;
		
		/**
		 * 投票选项
		 */
		public List<VoteOption> voteOptions;
		
		/**
		 * 我的选择
		 */
		public List<VoteChoice> myVoteChoice;
		
		/**
		 * Held as an int, unlike the per-option ballot counts in VoteOption, which are strings.
		 */
		public int totalVotes;
		/**
		 * 选票详情  
		 */
		public HashMap<String, List<VoteOptionDetail>> voteOptionDetail;
	}

	public static class VoteInfo implements Serializable {
		private static final long serialVersionUID = 4160373076196596202L;
		/** 按钮类型（多选） **/
		public static final String BUTTON_TYPE_CHECKBOX = "checkbox";
		/**
		 * 投票失效状态
		 */
		public static final String STATUS_CLOSE = "1";
		/**
		 * 投票已删除状态（群主删除过）
		 */
		public static final String STATUS_DELETED = "2";
		
		/**
		 * Status of an open vote; none of the helpers below test for it, so such a vote is neither
		 * closed nor deleted.
		 */
		public static final String STATUS_ENABLED = "0";
		public String voteId;
		/*
		 * 投票标题
		 */
		public String topic;
		public String groupChatId;
		public String groupChatName;
		/** 按钮类型，默认为radio：单选，checkbox：复选 **/
		public String bottonType;
		/*
		 * 投票结束时间
		 */
		public String deadline;
		/*
		 * 发起人的um
		 */
		public String sponsorUm;
		/*
		 * 发起人名字
		 */
		public String sponsorName;
		/*
		 * 发起人部门
		 */
		public String sponsorDeptName;
		/*
		 * 发起时间
		 */
		public String dateCreated;
		/*
		 * 投票状态 0-投票中，1-投票结束，2-删除...
		 */
		public String status;
		
		/*
		 * 互动投票 票选
		 */
		public String jid;
		
		/**
		 * 投票结果列表
		 */
		public List<VoteOption> options;
		
		
		/**
		 * Any bottonType other than exactly "checkbox", including null or a misspelled value,
		 * counts as single choice.
		 */
		public boolean isSingleCheck() {
			return !BUTTON_TYPE_CHECKBOX.equals(bottonType);
		}

		public boolean isClose() {
			 return STATUS_CLOSE.equals(status);
		}
		
		public boolean isDeleted() {
			return STATUS_DELETED.equals(status);
		}
	}

	public  static class VoteOption implements Serializable {
		private static final long serialVersionUID = 4682145922609789273L;
		/*
		 * 选项的标题
		 */
		public String title;
		
		/*
		 * 选项的票数
		 */
		public String ballot;
		
		/*
		 * 选项的ID
		 */
		public String serialNumber;
		
		public String voteId;
	}
	/*
	 * 我的选择
	 */
	public static class VoteChoice implements Serializable {
		private static final long serialVersionUID = -3373196143643516644L;
		public String serialNumber;
		
		/*
		 * 选择结果1-选中
		 */
		public String isVoted;
		
		
		/**
		 * Only the string "1" counts as voted; null, "0" or anything else returns false.
		 */
		public boolean isVoted(){
			return "1".equals(isVoted);
		}
	}
	/*
	 * 选择详情
	 */
	public static class VoteOptionDetail implements Serializable {
		private static final long serialVersionUID = 4437847465088245162L;
		/*
		 * 选项的ID
		 */
		public String serialNumber;
		public String voterName;
		public String voterUm;
		
		/*
		 * 选择结果  1-选中
		 */
		public String isVoted;
	}
	
	
	
	
	
	
	
	
}
