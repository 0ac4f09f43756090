/*
 * Common base for the request objects here. Subclasses add their own fields and inherit the two
 * credential strings as plain, unchecked get/set pairs.
 */
package com.garnonia.mo.client.net.pojo;

/**
 * 请求的基本参数：UM帐号和密码
 */
public class BaseRequest {
	private String umAccount;
	private String umPassword;

	public String getUmAccount() {
		return umAccount;
	}

	public void setUmAccount(String umAccount) {
		this.umAccount = umAccount;
	}

	public String getUmPassword() {
		return umPassword;
	}

	public void setUmPassword(String umPassword) {
		this.umPassword = umPassword;
	}
}
