/*
 * Request that adds a deviceType string to BaseRequest's common fields.
 */
package com.garnonia.mo.client.net.pojo;

public class RpadInfoRequest extends BaseRequest {
	private String deviceType;

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
