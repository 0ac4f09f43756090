/*
 * Single-field holder for a looked-up name, with a plain getter and setter.
 */
package com.garnonia.mo.client.net.pojo;

/**
 * 根据SIP号码查询到的名称
 */
public class DisplayName {
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
