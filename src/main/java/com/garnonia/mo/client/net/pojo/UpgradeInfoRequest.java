/*
 * Request carrying the device type and the device's current version string on top of BaseRequest's
 * fields; both are plain strings with no checks.
 */
package com.garnonia.mo.client.net.pojo;

public class UpgradeInfoRequest extends BaseRequest {
	private String deviceType;
	private String deviceVersion;

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}
}
