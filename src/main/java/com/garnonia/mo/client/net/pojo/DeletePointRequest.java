/*
 * Request carrying a hostCode and a guestCode string alongside the inherited credentials. Neither
 * value is validated or required here.
 */
package com.garnonia.mo.client.net.pojo;

public class DeletePointRequest extends BaseRequest {
	private String hostCode;
	private String guestCode;

	public String getHostCode() {
		return hostCode;
	}

	public void setHostCode(String hostCode) {
		this.hostCode = hostCode;
	}

	public String getGuestCode() {
		return guestCode;
	}

	public void setGuestCode(String guestCode) {
		this.guestCode = guestCode;
	}
}
