package com.garnonia.mo.client.net.pojo;

/**
 * 互加好友
 */
public class AddMoFriendResult extends BaseResult {

}
