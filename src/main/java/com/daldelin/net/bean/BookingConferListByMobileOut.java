/*
 * Answer data for the meeting-list calls; conferenceList stays null when the server omits it.
 */
package com.daldelin.net.bean;

import com.daldelin.confer.Conference;

import java.util.List;

/**
 * 会议列表应答 (bookingConferListByMobile, hisConferList)
 */
public class BookingConferListByMobileOut {
	public List<Conference> conferenceList;
}
