/*
 * Adds one mobile string to BaseResult; it stays null when never set.
 */
package com.garnonia.mo.client.net.pojo;

/**
 * UM帐号验证结果，mobile 非空时需要短信验证
 */
public class VerifyUmResult extends BaseResult {
	private String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
