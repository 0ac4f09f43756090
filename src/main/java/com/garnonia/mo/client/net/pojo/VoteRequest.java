/*
 * Request naming a vote and its group chat plus chosen options; each Option repeats the vote id
 * and carries its serial number and voted flag.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class VoteRequest extends BaseRequest {

	/**
	 * 投票ID
	 */
	public String voteId;
	/**
	 * 群ID
	 */
	public String groupChatId;

	/**
	 * 选项列表
	 */
	public List<Option> options;

	/**
	 * 选项类
	 */
	public static class Option {

		/**
		 * 投票ID
		 */
		public String voteId;
		/**
		 * 选项ID
		 */
		public String jid;
		/**
		 * 序号
		 */
		public String serialNumber;
		/**
		 * 选项
		 */
		public String title;
		/**
		 * 是否已经投票
		 */
		public String isVoted;
	}
}
