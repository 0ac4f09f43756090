package com.garnonia.mo.client.net.pojo;

/**
 * OTP令牌验证
 * 
 */
public class VerifyOTPResult extends BaseResult {

}
