/*
 * Request naming a meeting by meetingId together with a hostCode, on top of the inherited
 * credentials. Both are free strings with no checks.
 */
package com.garnonia.mo.client.net.pojo;

public class DeleteMeetingRequest extends BaseRequest {
	private String hostCode;
	private String meetingId;

	public String getHostCode() {
		return hostCode;
	}

	public void setHostCode(String hostCode) {
		this.hostCode = hostCode;
	}

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}
}
