/*
 * Four string fields describing another device's login: when it logged in, its name, its system
 * and its id, each a plain get/set property. The login time is kept as text and never parsed, so
 * whatever format arrives is stored unchanged.
 */
package com.garnonia.mo.client.net.pojo;

/**
 * 心跳被踢时，另一台登录设备的信息
 */
public class HeartValue {
	private String loginTime;
	private String deviceName;
	private String deviceSystem;
	private String deviceId;

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceSystem() {
		return deviceSystem;
	}

	public void setDeviceSystem(String deviceSystem) {
		this.deviceSystem = deviceSystem;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
