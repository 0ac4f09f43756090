package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.DeleteMoFriendRequest;
import com.garnonia.mo.client.net.pojo.DeleteMoFriendResult;

/**
 * mo好友删除
 */
public interface DelMoFriendService extends NetService{
    /**
     * 好友删除结果码，执行成功
     */
    int RESULT_CODE_DELETE_SUCCESSFUL = 401000;
    /**
     * 好友删除结果码，执行失败
     */
    int RESULT_CODE_DELETE_FAILURE = 401002;
    /**
     * 好友删除结果码，执行发生异常
     */
    int RESULT_CODE_DELETE_EXCEPTION = 401003;
    /**
     * mo内部异常
     */
    int RESULT_CODE_MO_EXCEPTION = 401004;

    /**
     * 删除好友请求接口
     */
    String DEL_MO_FRIEND_URL = "/mo/friend/delFriend.do";

    /**
     * 请求参数：自已的userId
     */
    String HOST_UM = "hostUm";
    /**
     * 请求参数：好友的userId
     */
    String FRIEND_UM = "friendUm";
    /**
     * 请求参数：借壳机构
     */
    String BORROW_ORG = "borrowOrg";

    /**
     * 删除好友请求函数
     * @param request 请求信息的对象
     * @return 返回结果对象
     */
    DeleteMoFriendResult deleteMoFriend(DeleteMoFriendRequest request);
}
