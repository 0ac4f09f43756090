/*
 * Request pairing the mobile number with the one-time code entered for it, both sent as strings.
 */
package com.garnonia.mo.client.net.pojo;

/**
 * OTP交易验证请求
 */
public class VerifyOTPRequest extends BaseRequest {
	private String mobile;
	private String otp;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}
}
