/*
 * Request body for startConfer. videoSet goes out as a string code while conferType and
 * conferMideaType are ints, and the answer is StartConferOut, which holds the new meeting id.
 */
package com.daldelin.net.bean;

/**
 * 预约会议 (startConfer)
 */
public class StartConferIn {
	public String token;
	public String conferName;
	/** yyyy-MM-dd HH:mm:ss */
	public String startTime;
	public int durationHour;
	public int durationMinute;
	/** 会场id, comma-separated */
	public String termIds;
	/** "0" 本地, "1" 视频 */
	public String videoSet;
	public String meetingRoom;
	/** IP电话, blank-separated */
	public String ipdesc;
	/** 1 即时, 2 预约 */
	public int conferType;
	/** 1 视频, 2 本地 */
	public int conferMideaType;
}
