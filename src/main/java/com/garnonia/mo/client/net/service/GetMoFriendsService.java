/*
 * Declares the friend list lookup for a user, with its endpoint path, the hostUm form key and the
 * result codes, of which 401000 is checked as success.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.MoFriendResult;

public interface GetMoFriendsService extends NetService {
	public static final String HOSTUM = "hostUm";
	public static final String GET_MO_FRIENDS_HOST = "/mo/friend/getFriends.do";

	public final static int RESULT_CODE_GET_SUCCESSFUL = 401000;
	public final static int RESULT_CODE_MO_EXCEPTION = 401004;
	
	public MoFriendResult getMoFriends(String um);
}
