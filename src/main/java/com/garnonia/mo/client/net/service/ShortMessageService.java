/*
 * Declares the friend push SMS call: its endpoint path, the three form field names the
 * implementation sends, and 200 as its success code.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.SendShortMessageRequest;

public interface ShortMessageService extends NetService {

    String URL_SEND_SHORT_MESSAGE = "/mo/sendPhoneSMS/sendFriendPushMessage.do";

    String PARAM_PHONE_NO = "phoneNO";
    String PARAM_TO_FRIEND_ID = "tofriendId";
    String PARAM_TO_FRIEND_NAME = "tofriendName";

    // 操作成功接口
    int RESULT_CODE_SEND_SHORT_MESSASGE_SUCCESSFUL = 200;

    public BaseResult sendShortMessage(SendShortMessageRequest request);
}
