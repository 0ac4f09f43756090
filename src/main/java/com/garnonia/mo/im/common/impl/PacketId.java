/*
 * Fixed packet ids given to asynchronous requests, so that their replies can be told apart by id;
 * GroupManagerImpl uses FETCH_GROUPS and FETCH_GROUP_DETAIL.
 */
package com.garnonia.mo.im.common.impl;

public interface PacketId {
    String FETCH_FRIENDS = "FETCH_FRIENDS";
    String FETCH_GROUPS = "FETCH_GROUPS";
    String FETCH_GROUP_DETAIL = "FETCH_GROUP_DETAIL";
    String FETCH_USER_DETAIL = "FETCH_USER_DETAIL";
    String FETCH_ADD_FROM_USER_DETAIL = "FETCH_ADD_FROM_USER_DETAIL";
    String FETCH_ADD_BOTH_USER_DETAIL = "FETCH_ADD_BOTH_USER_DETAIL";
    String FETCH_MY_DETAIL = "FETCH_MY_DETAIL";
    String FETCH_UPLOAD_TOKEN = "FETCH_UPLOAD_TOKEN";
    String SEND_MESSAGE_NOTIFI = "SendMessageNotifi";
}
