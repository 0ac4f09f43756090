/*
 * Answer data for roomListByPlace; roomList is null when the server omits it.
 */
package com.daldelin.net.bean;

import com.daldelin.place.RoomInfo;

import java.util.List;

/**
 * 按地点查会议室应答
 */
public class RoomListByPlaceOut {
	public List<RoomInfo> roomList;
}
