/*
 * Answer data for termConferListByMobile: rooms mapped onto RoomInfo, whose confList holds their
 * bookings.
 */
package com.daldelin.net.bean;

import com.daldelin.place.RoomInfo;

import java.util.List;

/**
 * 会议室日程应答
 */
public class TermConferListOut {
	public List<RoomInfo> roomList;
}
