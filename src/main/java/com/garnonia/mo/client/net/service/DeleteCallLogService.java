/*
 * Declares the two call-log deletion calls together with their shared result codes, endpoint paths
 * and form keys.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.DeleteCallLogResult;
import com.garnonia.mo.client.net.pojo.DeleteMeetingRequest;
import com.garnonia.mo.client.net.pojo.DeletePointRequest;

/**
 * 
 * 类功能描述：接口
 */

public interface DeleteCallLogService extends NetService {

	/**
	 * 请求MO 删除会议接口
	 */
	public DeleteCallLogResult deleteMeetingHistory(DeleteMeetingRequest request);

	/**
	 * 请求mo 删除点对点接口
	 */
	public DeleteCallLogResult deletePointHistory(DeletePointRequest request);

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
	 * 删除会议相关参数
	 */
	public static final String DELETE_MEETING_HISTORY = "/mo/communication/delMeetingInfo.do";
	/**
	 * Form key for the host's code, sent by both deleteMeetingHistory and deletePointHistory.
	 */
	public final static String HOST_CODE = "hostCode";
	/**
	 * Form key for the meeting identifier, sent only with the meeting deletion.
	 */
	public final static String MEETING_ID = "meetingID";

	/**
	 * 删除点对点相关参数
	 */
	public static final String DELETE_POINT_HISTORY = "/mo/communication/delPointCall.do";
	/**
	 * Form key for the other party's code, paired with HOST_CODE in the point-to-point deletion.
	 */
	public final static String GUEST_CODE = "guestCode";
}
