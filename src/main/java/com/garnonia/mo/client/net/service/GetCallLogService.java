/*
 * Declares getCallLogInfo for reading call-log records, along with the result codes, path and form
 * keys that go with it.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.GetCallRequest;
import com.garnonia.mo.client.net.pojo.GetCallResult;

/**
 * 
 * 类功能描述：接口
 */

public interface GetCallLogService extends NetService {

	/**
	 * 请求通话记录信息接口
	 */
	public GetCallResult getCallLogInfo(GetCallRequest request);

	/**
	 * 云通信登录返回码，信息查询成功
	 */
	int RESULT_CODE_CALL_SUCCESSFUL = 401900;
	/**
	 * 云通信登录返回码，信息查询失败
	 */
	int RESULT_CODE_CALL_EXCEPTION = 401901;
	/**
	 * 云通信登录返回码，MO内部异常
	 */
	int RESULT_CODE_MO_EXCEPTION = 401902;

	/**
	 * 调取通话记录相关参数
	 */
	// 获取全部通话记录
	public static final String GET_CONTACT_LOG_URL = "/mo/communication/getContactLog.do";
	/**
	 * Form keys for the host's user id and for paging; PAGE_NUM, CUR_PAGE_NUM and DATA_COUNT are
	 * separate keys.
	 */
	public final static String HOST_UM = "hostUm";
	public final static String PAGE_SIZE = "pageSize";
	public final static String CUR_PAGE_NUM = "curPageNum";
	public final static String PAGE_NUM = "pageNum";
	public final static String DATA_COUNT = "dataCount";
}
