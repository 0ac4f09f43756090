/*
 * Extends BindRequest with one forceLogin flag, which is false unless set.
 */
package com.garnonia.mo.client.net.pojo;

public class LoginRequest extends BindRequest {

	private boolean forceLogin;

	public boolean isForceLogin() {
		return forceLogin;
	}

	public void setForceLogin(boolean forceLogin) {
		this.forceLogin = forceLogin;
	}

}
