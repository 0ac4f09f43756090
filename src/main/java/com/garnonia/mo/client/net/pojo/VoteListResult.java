/*
 * Result listing vote entries, reusing the VoteInfo type nested in VoteInfoResult.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

/***
 * 发起投票列表返回值
 * 
 *
 */
public class VoteListResult extends BaseResult {
	public List<VoteInfoResult.VoteInfo> value;

}
