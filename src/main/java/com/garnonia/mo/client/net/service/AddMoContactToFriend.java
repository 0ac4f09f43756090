/*
 * Declares the add-friend call: its request path, the four form field names the implementation
 * posts, and result codes in the 4010xx range.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.AddMoFriendRequest;
import com.garnonia.mo.client.net.pojo.AddMoFriendResult;

public interface AddMoContactToFriend extends NetService{
	
	String ADD_MO_CONTACT_HOST = "/mo/friend/addFriend.do";
	
	String SURNAME = "surName";

	String HOSTUM = "hostUm";
	String FRIENDUM = "friendUm";
	String BORROWORG = "borrowOrg";


	int RESULT_CODE_ADD_SUCCESSFUL = 401000;
	int RESULT_CODE_ADD_EXCEPTION = 401001;
	int RESULT_CODE_CALL_EXCEPTION = 401003;
	int RESULT_CODE_MO_EXCEPTION = 401004;
	int RESULT_CODE_NOT_IM_USER = 401005;

	AddMoFriendResult addMoContactToFriend(final AddMoFriendRequest param);

}
