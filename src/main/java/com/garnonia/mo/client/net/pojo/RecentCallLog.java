/*
 * Holds one recent call entry: the same call fields as PointDetailInfo plus a meeting id, name and
 * status and an isMeeting flag. Each field is a plain value with a matching getter and setter;
 * nothing validates or converts them, and times and lengths stay Strings.
 */
package com.garnonia.mo.client.net.pojo;

public class RecentCallLog {
	private String guestName;
	private String contactLogId;
	private String guestCode;
	private String callLength;
	private String callStartTime;
	private String callEndTime;
	private int callStatu;
	/**
	 * An int rather than a boolean, defaulting to 0 when never set; this class does not interpret
	 * its values.
	 */
	private int isMeeting;
	private String meetingName;
	private String guestUm;
	private String meetingId;
	/**
	 * Stored as a String, unlike isMeeting, so no status values are checked here.
	 */
	private String meetingStatus;

	public String getGuestName() {
		return guestName;
	}

	public void setGuestName(String guestName) {
		this.guestName = guestName;
	}

	public String getContactLogId() {
		return contactLogId;
	}

	public void setContactLogId(String contactLogId) {
		this.contactLogId = contactLogId;
	}

	public String getGuestCode() {
		return guestCode;
	}

	public void setGuestCode(String guestCode) {
		this.guestCode = guestCode;
	}

	public String getCallLength() {
		return callLength;
	}

	public void setCallLength(String callLength) {
		this.callLength = callLength;
	}

	public String getCallStartTime() {
		return callStartTime;
	}

	public void setCallStartTime(String callStartTime) {
		this.callStartTime = callStartTime;
	}

	public String getCallEndTime() {
		return callEndTime;
	}

	public void setCallEndTime(String callEndTime) {
		this.callEndTime = callEndTime;
	}

	public int getCallStatu() {
		return callStatu;
	}

	public void setCallStatu(int callStatu) {
		this.callStatu = callStatu;
	}

	public int getIsMeeting() {
		return isMeeting;
	}

	public void setIsMeeting(int isMeeting) {
		this.isMeeting = isMeeting;
	}

	public String getMeetingName() {
		return meetingName;
	}

	public void setMeetingName(String meetingName) {
		this.meetingName = meetingName;
	}

	public String getGuestUm() {
		return guestUm;
	}

	public void setGuestUm(String guestUm) {
		this.guestUm = guestUm;
	}

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	public String getMeetingStatus() {
		return meetingStatus;
	}

	public void setMeetingStatus(String meetingStatus) {
		this.meetingStatus = meetingStatus;
	}

	@Override
	public String toString() {
		// Lists all twelve fields in declaration order, the shared call fields first as in
		// PointDetailInfo.
		return "RecentCallLog [guestName=" + guestName + ", contactLogId="
				+ contactLogId + ", guestCode=" + guestCode + ", callLength="
				+ callLength + ", callStartTime=" + callStartTime
				+ ", callEndTime=" + callEndTime + ", callStatu=" + callStatu
				+ ", isMeeting=" + isMeeting + ", meetingName=" + meetingName
				+ ", guestUm=" + guestUm + ", meetingId=" + meetingId
				+ ", meetingStatus=" + meetingStatus + "]";
	}

}
