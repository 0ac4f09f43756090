/*
 * Request body for bookingConferListByMobile; status picks booked, running or pending meetings.
 */
package com.daldelin.net.bean;

/**
 * 会议列表 (bookingConferListByMobile), dates yyyy-MM-dd
 */
public class BookingConferListByMobileIn {
	public String token;
	public String startTime;
	public String endTime;
	/** 1 已预约, 3 进行中, 6 待审批 */
	public int status;
}
