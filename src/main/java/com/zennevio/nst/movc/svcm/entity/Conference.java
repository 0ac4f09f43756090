/*
 * Holds one conference entry from a terminal's conference list. TermConfListResp.parserConfer
 * fills it by matching each annotation name to a child tag of a conference element and converting
 * that tag's text to the field's type.
 */
package com.zennevio.nst.movc.svcm.entity;

import com.zennevio.nst.movc.anno.SvcmXmlAnno;

public class Conference{
	/**
	 * A missing or non-numeric conferId tag leaves this at 0, because the parse error is caught
	 * for each field separately.
	 */
	@SvcmXmlAnno(name="conferId")
	private long conferID;
	/**
	 * Receives the trimmed tag text, or an empty string when the tag is missing or has no content.
	 */
	@SvcmXmlAnno(name="conferName")
	private String conferName;
	//创建者名称
	@SvcmXmlAnno(name="accountName")
	private String accountName;
	//开始时间
	@SvcmXmlAnno(name="startTime")
	private String startTime;
	//结束时间
	@SvcmXmlAnno(name="endTime")
	private String endTime;
	//会议状态
	@SvcmXmlAnno(name="status")
	private int status;
	//会议模式
	@SvcmXmlAnno(name="conferMode")
	private int conferMode;
	//会议视频源
	@SvcmXmlAnno(name="videoSession")
	private int videoSession;
	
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
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * The int fields, like status, stay 0 when their tag is absent, so 0 cannot be told apart from
	 * a missing value.
	 */
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getConferMode() {
		return conferMode;
	}
	public void setConferMode(int conferMode) {
		this.conferMode = conferMode;
	}
	public int getVideoSession() {
		return videoSession;
	}
	public void setVideoSession(int videoSession) {
		this.videoSession = videoSession;
	}
	
}
