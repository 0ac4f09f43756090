/*
 * Holds the endpoint paths, the repeated form key and the success code used by
 * PushMessageSettingServiceImpl, plus the add and remove calls it implements.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.BaseResult;

public interface PushMessageSettingService extends NetService{
	public static final int RESULT_CODE_PUSH_MESSASGE_SUCCESSFUL = 200;
	public static final String PUSH_MESSASGE_SWITCH_OFF = "/mo/pushMessasgeSwitch/off.do";
	public static final String PUSH_MESSASGE_SWITCH_ON = "/mo/pushMessasgeSwitch/open.do";
	String PARAM_SYS_NAMES = "sysNames";
	
	
	public BaseResult add(PushMessageReqest request);
	public BaseResult remove(PushMessageReqest request);
}
