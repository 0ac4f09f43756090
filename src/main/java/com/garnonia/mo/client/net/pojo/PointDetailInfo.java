/*
 * Holds one call record: guest name, code and um id, a log id, start and end times, a length and
 * an int status. Every value except callStatu is a String, so times and lengths are kept as given
 * and nothing here parses them.
 */
package com.garnonia.mo.client.net.pojo;

public class PointDetailInfo {
	private String guestName;
	private String contactLogId;
	private String guestCode;
	private String callLength;
	private String callStartTime;
	private String callEndTime;
	/**
	 * Defaults to 0 when never set; this class gives its values no meaning.
	 */
	private int callStatu;
	private String guestUm;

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

	public String getGuestUm() {
		return guestUm;
	}

	public void setGuestUm(String guestUm) {
		this.guestUm = guestUm;
	}

	@Override
	public String toString() {
		// Lists all eight fields in declaration order.
		return "PointDetailInfo [guestName=" + guestName + ", contactLogId="
				+ contactLogId + ", guestCode=" + guestCode + ", callLength="
				+ callLength + ", callStartTime=" + callStartTime
				+ ", callEndTime=" + callEndTime + ", callStatu=" + callStatu
				+ ", guestUm=" + guestUm + "]";
	}

}
