/*
 * Declares the password login, gesture-pattern login and heartbeat calls, together with the form
 * field names, endpoint paths and server result codes that implementations share.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.HeartResult;
import com.garnonia.mo.client.net.pojo.LoginPatternRequest;
import com.garnonia.mo.client.net.pojo.LoginRequest;
import com.garnonia.mo.client.net.pojo.LoginResult;

/**
 * 登录服务接口
 */
public interface LoginService extends NetService {

	/**
	 * 登录.
	 */
	static final String LOGIN_URL = "/mo/pamoPhone/login.do";
	static final String PARAM_VERSION = "version";
	static final String PARAM_DEVICE_ID = "deviceId";
	static final String PARAM_FORCE_LOGIN = "forceLogin";

	/**
	 * In LoginServiceImpl, only RESULT_CODE_LOGIN_SUCCESSFUL counts as success, and any other code
	 * is thrown as a MessagingException.
	 */
	LoginResult login(LoginRequest request);

	/**
	 * 使用手势密码登录.
	 */
	static final String LOGIN_PATTERN_URL = "/mo/pamoPhone/login.do";
	static final String PARAM_SIGN = "sign";
	static final String PARAM_RANDOMSTRING = "randomString";

	LoginResult loginByPattern(LoginPatternRequest request);

	/**
	 * 心跳服务
	 */
	static final String HEART_URL = "/mo/monitor/heartbeat.do";

	HeartResult heart();

	/**
	 * Login result codes, separate from the common success code 200 in NetService.
	 */
	public static final int RESULT_CODE_LOGIN_SUCCESSFUL = 400400;
	public static final int RESULT_CODE_LOGIN_REPERT = 400408;
	public static final int RESULT_CODE_LOGIN_ACCOUNT_LOCKED = 400414;

	/**
	 * Heartbeat codes stay inside the returned HeartResult for the caller to check.
	 */
	public static final int RESULT_CODE_HEART_ON = 401200;
	public static final int RESULT_CODE_HEART_OFF = 401201;
	public static final int RESULT_CODE_HEART_ACCESS_REFUSE = 401202;
	public static final int RESULT_CODE_HEART_SERVER_ERROR = 401203;
}
