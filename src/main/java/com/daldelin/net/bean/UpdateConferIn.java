/*
 * Request body for updateConfer, resending the whole meeting. termIds and ipdesc default to empty
 * so their keys are always present, and unlike in StartConferIn, videoSet here is an int.
 */
package com.daldelin.net.bean;

/**
 * 修改会议 (updateConfer)
 */
public class UpdateConferIn {
	public String token;
	public String conferId;
	public String conferName;
	public String startTime;
	public int durationHour;
	public int durationMinute;
	public String confPassword;
	public String conferMemo;
	public String meetingRoom;
	/** comma-separated */
	public String termIds = "";
	public int videoSet;
	public int participatorNumber;
	public String phone;
	/** blank-separated */
	public String ipdesc = "";
	public String leader;
	public String leaderRoom;
	public int conferType;
	public int conferMideaType;
}
