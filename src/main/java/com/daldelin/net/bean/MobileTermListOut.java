/*
 * Answer data for mobileTermList; the list is private with only a getter, so Gson fills it by
 * reflection.
 */
package com.daldelin.net.bean;

import com.daldelin.place.RoomInfo;

import java.util.List;

/**
 * 移动终端列表应答. roomName of each terminal is "name/UM/number".
 */
public class MobileTermListOut {
	private List<RoomInfo> mobileTermList;

	public List<RoomInfo> getMobileTermList() {
		return mobileTermList;
	}
}
