/*
 * Standalone request that does not extend the credential base. It holds a device id, a system type
 * and an app name, all plain strings sent as set with no defaults or checks.
 */
package com.garnonia.mo.client.net.pojo;

public class MoNotificationRequest {
	private String deviceID;
	private String sysType;
	private String appName;

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getSysType() {
		return sysType;
	}

	public void setSysType(String sysType) {
		this.sysType = sysType;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
