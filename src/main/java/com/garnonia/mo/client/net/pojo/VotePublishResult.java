package com.garnonia.mo.client.net.pojo;

/**
 * 发起投票的返回结果
 */
public class VotePublishResult extends BaseResult {

    /**
     * 服务器返回的投票id
     */
    public String voteId;
}
