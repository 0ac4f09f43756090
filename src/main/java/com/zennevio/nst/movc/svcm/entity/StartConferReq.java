/*
 * Request bean for creating a conference at the videoConference endpoint. Like the other requests,
 * BaseRequest serializes it, and each annotated field becomes one child element of a
 * videoConference root. Unset fields still appear, written as 0 or as empty text.
 */
package com.zennevio.nst.movc.svcm.entity;

import com.zennevio.nst.movc.anno.SvcmXmlAnno;

/**
 * 新建会议请求
 */
@SvcmXmlAnno(name="videoConference")
public class StartConferReq extends CommonRequest {
	//url
	private static final String URL="/inter/videoConference.do";
	
	/**
	 * Written even when unset, so a new conference request carries conferId 0 unless the caller
	 * sets one.
	 */
	@SvcmXmlAnno(name="conferId")
	private long conferID;
	// 会议名称
	@SvcmXmlAnno(name = "conferName")
	private String conferName;

	/**
	 * Sent exactly as the given text; no format check is made here.
	 */
	@SvcmXmlAnno(name = "startTime")
	// 开始时间
	private String startTime;

	// 会议时长
	@SvcmXmlAnno(name = "duration")
	private int duration;

	// 会议类型
	@SvcmXmlAnno(name = "conferType")
	private int conferType;
	
	/**
	 * Null is sent as an empty conferMemo element, like every other String field here.
	 */
	@SvcmXmlAnno(name = "conferMemo")
	private String conferMemo;
	
	@SvcmXmlAnno(name = "conferMode")
	// 会议模式
	private int conferMode;

	@SvcmXmlAnno(name = "meetingRoom")
	private String meetingRoom;

	@SvcmXmlAnno(name = "termAlias")
	private String termAlias;
	//与会方数
	@SvcmXmlAnno(name="participatorNumber")
	private int participatorNumber;
	
	//视频通道数量
	@SvcmXmlAnno(name="videoSession")
	private int videoSession; 
	
	//用户名称
	@SvcmXmlAnno(name="userName")
	private String  userName;
	
	@SvcmXmlAnno(name="phone")
	private String phone;
	
	@SvcmXmlAnno(name="inMCU")
	// 创建者是否MCU下与会
	private int inMCU;
	
	
	
	/**
	 * Presets the inherited messageId and token fields, so every new instance carries messageId 1
	 * and this token unless they are changed afterwards.
	 */
	public StartConferReq() {
		super(URL);
		this.messageId=1;
		this.token="YOUR_SVCM_TOKEN";

		//默认会议类型
		this.conferType=1;
	}

	public long getConferID() {
		return conferID;
	}

	public void setConferID(long conferID) {
		this.conferID = conferID;
	}

	public String getConferName() {
		return conferName;
	}

	public void setConferName(String conferName) {
		this.conferName = conferName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * No range check is made here, so 0 or negative durations are sent unchanged.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getConferMemo() {
		return conferMemo;
	}

	public void setConferMemo(String conferMemo) {
		this.conferMemo = conferMemo;
	}

	public int getConferType() {
		return conferType;
	}

	/**
	 * Replaces the default of 1 that the constructor sets.
	 */
	public void setConferType(int conferType) {
		this.conferType = conferType;
	}

	public int getConferMode() {
		return conferMode;
	}

	public void setConferMode(int conferMode) {
		this.conferMode = conferMode;
	}

	public String getMeetingRoom() {
		return meetingRoom;
	}

	public void setMeetingRoom(String meetingRoom) {
		this.meetingRoom = meetingRoom;
	}

	public String getTermAlias() {
		return termAlias;
	}

	public void setTermAlias(String termAlias) {
		this.termAlias = termAlias;
	}

	public int getParticipatorNumber() {
		return participatorNumber;
	}

	/**
	 * Not checked against the aliases in termAlias; both values are sent as set.
	 */
	public void setParticipatorNumber(int participatorNumber) {
		this.participatorNumber = participatorNumber;
	}

	public int getVideoSession() {
		return videoSession;
	}

	public void setVideoSession(int videoSession) {
		this.videoSession = videoSession;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getInMCU() {
		return inMCU;
	}

	/**
	 * An int, so it is written as its decimal value rather than as a boolean word.
	 */
	public void setInMCU(int inMCU) {
		this.inMCU = inMCU;
	}
	

}
