/*
 * Request body for hisConferList; its answer is read as BookingConferListByMobileOut.
 */
package com.daldelin.net.bean;

/**
 * 历史会议 (hisConferList), dates yyyy-MM-dd
 */
public class HisConferListIn {
	public String token;
	public String startTime;
	public String endTime;
}
