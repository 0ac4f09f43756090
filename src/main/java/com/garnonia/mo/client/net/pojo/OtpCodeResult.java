/*
 * Result that adds a mobile string to the base code, message and account fields.
 */
package com.garnonia.mo.client.net.pojo;

/**
 * 短信验证码下发结果
 */
public class OtpCodeResult extends BaseResult {
	private String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
