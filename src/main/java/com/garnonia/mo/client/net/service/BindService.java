/*
 * Declares device binding operations: bind, rebind, one-time code generation, OTP checks and UM
 * password checks. It also holds their request paths, form parameter names and the result codes
 * that signal success.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.BindRequest;
import com.garnonia.mo.client.net.pojo.BindResult;
import com.garnonia.mo.client.net.pojo.OtpCodeResult;
import com.garnonia.mo.client.net.pojo.VerifyOTPRequest;
import com.garnonia.mo.client.net.pojo.VerifyOTPResult;
import com.garnonia.mo.client.net.pojo.VerifyUmRequest;
import com.garnonia.mo.client.net.pojo.VerifyUmResult;

/**
 * Several result codes share values: REBIND_SUCCESSFUL and VERIFY_UM_SUCCESSFUL are both 400100,
 * and FENERATE_OTP_SUCCESSFUL and VERIFY_OTP are both 400200. A code can only be read against the
 * call that returned it, and one switch cannot list both names of a pair as cases.
 */
public interface BindService extends NetService {

	// -------------- Bind Result CODE ----------------
	/** 重新绑定成功 **/
	int RESULT_CODE_REBIND_SUCCESSFUL = 400100;

	/** 生成一次性验证码成功 **/
	int RESULT_CODE_FENERATE_OTP_SUCCESSFUL = 400200;

	/** 绑定成功 **/
	int RESULT_CODE_BIND_SUCCESSFUL = 400300;

	// -------------- verify otp code ----------------
	/** 验证OTP一次性验证码 **/
	int RESULT_CODE_VERIFY_OTP = 400200;

	// -------------- verify UM ----------------
	/** 验证UM密码 **/
	int RESULT_CODE_VERIFY_UM_SUCCESSFUL = 400100;
	/** 验证UM密码,UM未与行内手机号绑定 **/
	int RESULT_CODE_VERIFY_UM_NO_PHONE = 400213;

	// -------------- PATH ----------------
	// UM登录
	String LOGIN_UM_URL = "/mo/deviceInfo/loginByUM.do";

	// 生成一次性验证码
	String GENERATE_OPT_URL = "/mo/pamoPhone/generateTmpSMSOTP.do";

	// 绑定
	String BIND_URL = "/mo/pamoPhone/register.do";

	// 验证OTP一次性验证码
	String VERIFY_OPT_URL = "/mo/pamoPhone/verifyOTP.do";

	// 验证UM密码
	String VERIFY_UM_URL = "/mo/pamoPhone/verifyUM.do";


	// -------------- PARAM ----------------
	String PARAM_WIFI_MAC = "wifiMac";

	/**
	 * Each PARAM_ constant from here down is only a form field key string; the interface does not
	 * tie it to a value or a request.
	 */
	String PARAM_DEVICE_ID = "deviceId";

	String PARAM_DEVICE_TOKEN = "deviceToken";

	String PARAM_MOBILE = "mobile";

	String PARAM_UM_ID = "umId";

	String PARAM_SIGN = "sign";

	String PARAM_RANDOMSTRING = "randomString";

	String PARAM_DEVICE_SYSTEM = "deviceSystem";

	String PARAM_SYSTEM_VERSION = "systemVersion";

	String PARAM_UM_PASS = "umPass";

	String PARAM_OTP = "otp";

	String PARAM_TALKING_DATA_ID = "talkingDataId";

	String PARAM_DEVICE_NAME = "deviceName";

	String PARAM_DEVICE_UDID = "deviceUdid";

	String PARAM_FORCE_LOGIN = "forceLogin";

    String PARAM_FORCE_OTP = "forceOTP";


    // -------------- FUNC ----------------
	/**
	 * 新设备绑定
	 */
	public BindResult bind(BindRequest params);

	/**
	 * 生成一次性验证码
	 **/
	public OtpCodeResult generateOtpCode();

	/**
	 * 重新绑定设备
	 */
	public BaseResult rebind(BindRequest params);

	/**
	 * 验证一次性验证码是否正确
	 **/
	public VerifyOTPResult verifyOtp(VerifyOTPRequest param);

	/**
	 * 用户上传UM密码，用于验证用户身份
	 *
	 * @param param 验证参数
	 * @return 验证结果
	 */
	public VerifyUmResult verifyUm(VerifyUmRequest param);

}
