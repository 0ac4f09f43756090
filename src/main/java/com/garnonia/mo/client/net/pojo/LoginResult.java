/*
 * Result whose value is a LoginResultValue object, null until set.
 */
package com.garnonia.mo.client.net.pojo;

public class LoginResult extends BaseResult {
	private LoginResultValue value;

	public LoginResultValue getValue() {
		return value;
	}

	public void setValue(LoginResultValue value) {
		this.value = value;
	}
}
