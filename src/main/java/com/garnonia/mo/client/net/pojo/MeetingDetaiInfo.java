/*
 * One guest entry of a meeting, holding the guestName, contactLogId, guestCode and guestUm
 * strings, with a toString that prints all four in order. MeetingDetaiInfoResult keeps a list of
 * these as its value.
 */
package com.garnonia.mo.client.net.pojo;

public class MeetingDetaiInfo {
	private String guestName;
	private String contactLogId;
	private String guestCode;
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
	public String getGuestUm() {
		return guestUm;
	}
	public void setGuestUm(String guestUm) {
		this.guestUm = guestUm;
	}
	@Override
	public String toString() {
		return "MeetingDetaiInfo [guestName=" + guestName + ", contactLogId="
				+ contactLogId + ", guestCode=" + guestCode + ", guestUm="
				+ guestUm + "]";
	}
	
	
}
