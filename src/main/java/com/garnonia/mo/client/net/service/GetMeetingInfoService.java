/*
 * Declares the meeting detail lookup, with its endpoint path, the hostUm and meetingID form keys,
 * and integer result codes, of which 401900 is checked as success.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.MeetingDetaiInfoResult;

/**
 * 获取发起方Um发起过sipCode会议的详细信息
 *
 */
public interface GetMeetingInfoService extends NetService {
	public static final String GET_MEETING_INFO_URL = "/mo/communication/getMeetingInfo.do";
	
    public static final int RESULT_CODE_CALL_SUCCESSFUL=401900;
	public static final int RESULT_CODE_CALL_EXCEPTION=401901;
	public static final int RESULT_CODE_MO_EXCEPTION=401902;
	
	public static final String HOST_UM = "hostUm";
	public static final String MEETING_ID = "meetingID";
	
	public MeetingDetaiInfoResult getMeetingInfo(String um,String meetingId);
}
