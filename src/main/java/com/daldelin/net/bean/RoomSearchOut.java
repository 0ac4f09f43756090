/*
 * Answer data for roomSearch; each room is mapped onto RoomInfo by Gson.
 */
package com.daldelin.net.bean;

import com.daldelin.place.RoomInfo;

import java.util.List;

/**
 * 查会议室应答
 */
public class RoomSearchOut {
	public List<RoomInfo> roomList;
}
