/*
 * Collects the endpoint paths, form keys and expected result codes for the settings screen's
 * server calls, and declares those calls. Success codes differ by call: the suggestion upload,
 * call-phone setting, pattern upload and permission check use 200, while the version check and
 * deployment fetch use six-digit codes. PARAM_DEVICE_TYPE and PARAM_DEVICE_MODEL carry the same
 * key "deviceType", so either one names the same form field.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.CallPhoneSettingRequest;
import com.garnonia.mo.client.net.pojo.NewVersionRequest;
import com.garnonia.mo.client.net.pojo.NewVersionResult;
import com.garnonia.mo.client.net.pojo.PatternRequest;
import com.garnonia.mo.client.net.pojo.PermissionResult;
import com.garnonia.mo.client.net.pojo.RpadInfoRequest;
import com.garnonia.mo.client.net.pojo.RpadInfoResult;
import com.garnonia.mo.client.net.pojo.UpgradeInfoRequest;
import com.garnonia.mo.client.net.pojo.UpgradeInfoResult;
import com.garnonia.mo.client.net.pojo.UserDeployResult;
import com.garnonia.mo.client.net.pojo.UserSuggestRequest;

/** 
* 设置页面的Service
*/
public interface SettingInfoService  extends NetService{

	/**
	 * Success code for the suggestion upload at PUT_USER_SUGGEST_URL, whose form uses the three
	 * keys that follow.
	 */
	public static final int PUT_USER_SUGGEST_SUCCESSFUL = 200;
	
	public static final String PUT_USER_SUGGEST_URL = "/mo/userSuggest/putUserSuggest.do";
	
	public static final String PARAM_USER_ID = "userId";

	public static final String PARAM_USER_NAME = "userName";

	public static final String PARAM_SUGGEST = "suggest";
	
	/**
	 * Success code for the call-phone setting update, grouped with the path and flag key below.
	 */
	public static final int RESULT_CODE_CALL_PHONE_SUCCESSFUL = 200;
	
	public static final String UPDATE_CALL_PHONE_SETTING_URL = "/mo/dep/callPhoneSetting.do";
	public static final String PARAM_CALL_PHONE_FLAG = "callPhoneFlag";
	

	public static final int RESULT_CODE_SUCCESSFUL = 400710;
	/** 
	 * RESULT_CODE_NEW_VERSION_SUCCESSFUL: 检测是否有新版本返回成功（升级详情）
	 */ 
	public static final int RESULT_CODE_NEW_VERSION_SUCCESSFUL = 401301;
	/** 
	 * RESULT_CODE_NEW_VERSION_NO:检测是否有新版本无需升级
	 */ 
	public static final int RESULT_CODE_NEW_VERSION_NO = 401302;
	
	/** 
	 * RESULT_CODE_FECTH_USER_DEPLOY_SUCCESSFUL: 请求默认部署的接口调用成功
	 */ 
	public static final int RESULT_CODE_FECTH_USER_DEPLOY_SUCCESSFUL = 401100;
	
	/** 
	 * PARAM_CLIENT_VERSION: 检测是否有新版本中的客户端当前版本参数名
	 */ 
	public static final String PARAM_CLIENT_VERSION = "clientVersion";
	/** 
	 * PARAM_DEVICE_ID:  检测是否有新版本中的设备识别码参数名
	 */ 
	public static final String PARAM_DEVICE_ID = "deviceId";
	/** 
	 * PARAM_DEVICE_TYPE:  检测是否有新版本中的设备型号参数名
	 */ 
	public static final String PARAM_DEVICE_TYPE = "deviceType";
	/** 
	 * PARAM_DEVICE_VERSION:  检测是否有新版本中的设备中系统版本号参数名
	 */ 
	public static final String PARAM_DEVICE_VERSION = "deviceVersion";
	/** 
	 * PARAM_DEVICE_MODEL: 手机型号
	 */ 
	public static final String PARAM_DEVICE_MODEL = "deviceType";
	/** 
	 * PARAM_DEVICE_BRAND: 手机品牌
	 */ 
	public static final String PARAM_DEVICE_BRAND = "brand";
	/** 
	 * PARAM_SYSTEM_VERSION: system版本号
	 */ 
	public static final String PARAM_SYSTEM_VERSION = "systemVersion";
	
    /** 
     * FECTH_UPGRADE_INFO_URL:  获取升级详情
     */ 
	public static final String FECTH_UPGRADE_INFO_URL = "/mo/clientUpgrade/getUpgradeInfo.do";
    /** 
     * FECTH_NEW_VERSION_URL: 获取版本新更新接口
     */ 
	public static final String FECTH_NEW_VERSION_URL = "/mo/clientUpgrade/getNewClient.do";
    /** 
     * FECTH_RPAD_INFO_BY_DEVICE_URL: 获取 rpad
     */ 
	public static final String FECTH_RPAD_INFO_BY_DEVICE_URL = "/mo/rpad/getMServerGroupInfoByUmId.do";
    /** 
     * SEND_PATTERN_URL: 上传手势密码URL
     */ 
	public static final String SEND_PATTERN_URL = "/mo/pamoPhone/putPattern.do";

	/**
	 * Success code for the pattern upload at SEND_PATTERN_URL.
	 */
	public static final int SEND_PATTERN_SUCCESSFUL = 200;
	
	/**
	 * Form key for the pattern text sent with that upload.
	 */
	public static final String PARAM_PATTERN_STRING = "patternString";//手势密码
	


	/** 
	 * GET_PERMISSION_SUCCESSFUL:用户是否有权限get
	 */ 
	public static final int GET_PERMISSION_SUCCESSFUL = 200;
	/** 
	 * GET_PERMISSION_URL:用户是否有权限接口
	 */ 
	public static final String GET_PERMISSION_URL = "/mo/otherSystem/getPermission.do";
	

	/**
	 * The only fetch call that takes no request argument.
	 */
	public UserDeployResult fetchUserDeploy();

	public NewVersionResult fetchNewVersion(NewVersionRequest request);

	public UpgradeInfoResult fetchUpgradeInfo(UpgradeInfoRequest request);

	public RpadInfoResult fetchRpadInfo(RpadInfoRequest request);
	
	/**
	 * These two return void, so they give the caller no result object; only a thrown exception can
	 * signal failure.
	 */
	public void sendPattern(PatternRequest request);
	public void sendUserSuggest(UserSuggestRequest request);
	/**
	 * Returns a plain BaseResult, unlike the other calls, which have their own result types.
	 */
	public BaseResult updateCallPhoneSetting(CallPhoneSettingRequest request);
	/**
	 * Like fetchUserDeploy, this call takes no request argument.
	 */
	public PermissionResult getPermission();

}
