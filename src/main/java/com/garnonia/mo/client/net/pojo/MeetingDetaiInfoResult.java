/*
 * Meeting detail result holding the meeting name, the sponsor's name and um, an int resuleCode and
 * the guest list as MeetingDetaiInfo entries.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class MeetingDetaiInfoResult extends BaseResult {
	private String meetingName;
	private String  sponsorName;
	private String sponsorUm;
	/**
	 * A primitive int held beside whatever BaseResult carries; it reads 0 until set.
	 */
	private int resuleCode;
	/**
	 * Null until setValue is called. The list reference is stored and returned as given, not
	 * copied.
	 */
	private List<MeetingDetaiInfo> value;
	public String getMeetingName() {
		return meetingName;
	}
	public void setMeetingName(String meetingName) {
		this.meetingName = meetingName;
	}
	public String getSponsorName() {
		return sponsorName;
	}
	public void setSponsorName(String sponsorName) {
		this.sponsorName = sponsorName;
	}
	public String getSponsorUm() {
		return sponsorUm;
	}
	public void setSponsorUm(String sponsorUm) {
		this.sponsorUm = sponsorUm;
	}
	public int getResuleCode() {
		return resuleCode;
	}
	public void setResuleCode(int resuleCode) {
		this.resuleCode = resuleCode;
	}
	public List<MeetingDetaiInfo> getValue() {
		return value;
	}
	public void setValue(List<MeetingDetaiInfo> value) {
		this.value = value;
	}
}
