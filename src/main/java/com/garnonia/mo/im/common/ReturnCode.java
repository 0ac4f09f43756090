/*
 * Holds the numeric result codes that query replies are compared against: 2xx and 4xx values,
 * business errors from 600 to 1003, and outcomes from 10000 up. Some names share a value, so a
 * code alone can't always tell which case was meant.
 */
package com.garnonia.mo.im.common;

/**
 * PAIQ查询返回值
 */
public interface ReturnCode {

    /*导出姓名存在特殊字符*/
    int RESTRICT_NAME = 400;   
    
    /**
     * Same value as RESTRICT_NAME, so a switch can use only one of the two names as a case label.
     */
    int REQUEST_TYPE_IS_INCORRECT = 400;// 请求类型不正确 	
    int UNAUTHORIZED = 401; // 鉴权失败    
    int SUCCESS = 10000; // 返回成功
    int FAIL = 10001;
    int TIMEOUT = 10002;
    int UPDATA = 10003;
    int ISNULL = 10004;
    int NAME_CHARACTER_LIMIT = 601;//姓名超过限制
    
    int DEAL_WITH_SUCCESS = 200; // 成功处理

    /*注册模块、群组业务*/
    int GROUP_CREATE_SUCCESS = 201; // 群创建成功        
    /**
     * Shares 202 with OTP_VERIFICATION_SUCCESS, so the meaning of 202 depends on which request was
     * made.
     */
    int GROUP_JOIN_SUCCESS = 202; // 加入群组成功 
    int OTP_VERIFICATION_SUCCESS = 202;//验证码验证成功    
    int END_REGISTER = 204; // 结束注册
    int BINDING_SUCCESS = 205;//绑定成功    
    int SUCCESSFUL_UNBUNDLING= 206;//解绑成功
    int WAIT_UNBUNDLING= 207;//等待解绑    
    int PHONE_ALREADY_REGISTER = 210; // 电话已经注册
    int KICKED = 409; // 请求资源冲突

    int USRER_LIMIT = 674;
    /**
     * The public modifier changes nothing here, since every interface field is public static final
     * anyway.
     */
    public int PHONE_LINKED_WITH_OTHER_ACCOUNT = 663;
    public int PHONE_UNLINK_WITH_ACCOUNT = 662;
    int SMS_OVERDUE = 667;// 验证码失效
    int PHONE_BIND_FAIL = 668;// 手机绑定失败
    int PHONE_UNBIND_FAIL = 669;// 手机解绑失败
    int PHONE_ALREADY_BIND = 670;// 已经有绑定的手机，不用再绑定
    public int PHONE_NUMBER_ERROR = 652;
    /**
     * Shares 201 with GROUP_CREATE_SUCCESS, so the request type decides which one a 201 reply
     * means.
     */
    public int VERIFICATION_CODE_SENT = 201; // 验证码已发送
    public int USER_DOES_NOT_EXIST = 651; // 用户不存在
    public int OPERATION_FAIL = 653; // Heart ID不存在，操作已经已失败
    public int HEARTID_ALREADY_EXIST = 654; // HeartID已存在
    public int HEART_CAN_EDIT_ONCE = 655;  
    public int PARAMETER_IS_EMPTY = 656;  
    public int ORIGINAL_PWD_WRONG = 657;  
    public int PHONE_ALREADY_EXIST = 658; // 手机号码已存在
    public int VALIDATE_CODE_ERROR = 659;  
    public int SMS_LOCK_TIME_NOT_PAST = 660;  
    public int SMS_COUNT_OVER = 661; // 今日操作的短信验证码已达上限    
    public int EMAIL_NOT_VALID = 665;  
    public int HEARTID_NOT_VALID = 666; // Heart ID不合法
    public int PHONE_OCCUPIED_BY_OHTER_USERS = 700; // 重复注册，此手机被别人占用	


    int HEARTID_DOES_NOT_EXIST = 852; // Heart ID不存在
    int PHONE_DOES_NOT_EXIST = 851; // 手机未被注册
   
    int PUBLICACCID_ALREADY_EXIST_LINK = 1001; // PublicAccID存在，关联成功
    int PUBLICACCID_DOES_NOT_EXIST_LINK = 1002; // PublicAccID存在，关联不成功
    int PUBLICACCID_DOES_NOT_EXIST = 1003; // PublicAccID不存在    
    
  
	public int CAN_NOT_USE_PASSWORD_LOGIN = 664; // 登入方式不正确，不能使用密码登入

	int YZT_DOES_NOT_EXIST = 853; // 找不到yzt该用户
    int UNDEFINED_QTYPE_ELEMENT = 854; // QType属性未定义    
    
    int MUC_PASSWORD_NOT_CORRECT = 809;// 1.密码错误
	int YOU_ARE_IN_BLACKLIST = 777;// 2.已在其他黑名单
}
