/*
 * Request body for termConferListByMobile; its int fields default to 0, which for roomIfTerminal
 * means other rooms only, so leaving it unset narrows the result.
 */
package com.daldelin.net.bean;

/**
 * 会议室日程 (termConferListByMobile). Codes and ids "0" mean all.
 */
public class TermConferListIn {
	public String token;
	public String roomName;
	public String levelId;
	public String seriesId;
	public String provinceCode;
	public String cityCode;
	public String boroughCode;
	public String capacity;
	/** yyyy-MM-dd HH:mm:ss */
	public String startTime;
	public String endTime;
	/** 1 全部 */
	public int boardroomState;
	/** 2 全部, 1 视频, 0 其他 */
	public int roomIfTerminal;
}
