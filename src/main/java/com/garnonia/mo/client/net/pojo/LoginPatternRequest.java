/*
 * Request holding a pattern string, a random string and a forceLogin flag.
 */
package com.garnonia.mo.client.net.pojo;

public class LoginPatternRequest extends BaseRequest {

	private String patternString;
	private String randomString;
	/**
	 * This is a primitive boolean, so it stays false until setForceLogin(true) is called.
	 */
	private boolean forceLogin;

	public boolean isForceLogin() {
		return forceLogin;
	}

	public void setForceLogin(boolean forceLogin) {
		this.forceLogin = forceLogin;
	}

	public String getRandomString() {
		return randomString;
	}

	public void setRandomString(String randomString) {
		this.randomString = randomString;
	}

	public String getPatternString() {
		return patternString;
	}

	public void setPatternString(String patternString) {
		this.patternString = patternString;
	}

}
