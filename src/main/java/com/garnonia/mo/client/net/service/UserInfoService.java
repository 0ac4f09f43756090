/*
 * Declares a people search by pinyin: its endpoint path, the query parameter name and 400600 as
 * the success code.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.UserInfoResult;

public interface UserInfoService extends NetService {
    String SEARCH_PERSION_BY_PINYIN_URL = "/mo/addressListInterface/searchPersonByPinyin.do";
    String PARAM_QUERY = "query";

    // 操作成功接口
    int RESULT_CODE_CALL_SUCCESSFUL = 400600;

    public UserInfoResult searchPersionByPinyin(String pinyin);
}
