/*
 * Declares the vote operations, the endpoint path each one posts to, and the form field names they
 * send; VoteServiceImpl pairs each method with exactly one of these paths.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.net.pojo.VoteListResult;
import com.garnonia.mo.client.net.pojo.VotePublishResult;
import com.garnonia.mo.client.net.pojo.VoteRequest;

public interface VoteService extends NetService {
	final String PUBLISH_URL = "/mo/vote/initiateVote.do";
	final String VOTE_URL = "/mo/vote/voteByMember.do";
	final String VOTE_DELETE_URL = "/mo/vote/deleteVote.do";
	final String QUERY_VOTE_INFO_BY_VOTEID_URL = "/mo/vote/queryVoteInfoByVoteId.do";
	final String QUERY_VOTE_LIST_BY_GROUP_CHAT_ID_URL = "/mo/vote/queryVoteListByGroupChatId.do";
	final String QUERY_MY_VOTE_LIST_URL = "/mo/vote/queryMyVoteList.do";

	/**
	 * Field use in VoteServiceImpl: votePublish sends topic, optionList, bottonType, deadline,
	 * groupChatId, groupChatName and jid; deleteVote and queryVoteInfoByVoteId send voteId;
	 * queryVoteListByGroupChatId sends groupChatId; vote sends voteDetailList.
	 */
	final String PARAM_TOPIC = "topic";
	final String PARAM_OPTION_LIST = "optionList";
	final String PARAM_BOTTON_TYPE = "bottonType";
	final String PARAM_GROUP_CHAT_ID = "groupChatId";
	final String PARAM_DEADLINE = "deadline";
	final String PARAM_GROUP_CHAT_NAME = "groupChatName";
	final String PARAM_VOTE_ID = "voteId";
	final String PARAM_VOTE_DETAIL_LIST = "voteDetailList";
	final String PARAM_JID = "jid";


	/**
	 * Takes the vote as a VoteInfoResult.VoteInfo, which is the same type the vote info query
	 * returns.
	 */
	VotePublishResult votePublish(VoteInfoResult.VoteInfo request);

	BaseResult vote(VoteRequest request);

	BaseResult deleteVote(VoteRequest request);

	VoteInfoResult queryVoteInfoByVoteId(VoteRequest request);

	VoteListResult queryVoteListByGroupChatId(VoteRequest request);

	VoteListResult queryMyVoteList(VoteRequest request);

}
