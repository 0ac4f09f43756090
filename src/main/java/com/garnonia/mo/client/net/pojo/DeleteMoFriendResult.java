package com.garnonia.mo.client.net.pojo;

/**
 * 删除互加好友
 */
public class DeleteMoFriendResult extends BaseResult {

}
