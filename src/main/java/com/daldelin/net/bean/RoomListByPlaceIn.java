/*
 * Request body for roomListByPlace; both codes default to empty strings so their keys are always
 * sent, while a null roomName or alias is left out by Gson.
 */
package com.daldelin.net.bean;

/**
 * 按地点查会议室 (roomListByPlace). provinceCode and cityCode may be comma-separated lists.
 */
public class RoomListByPlaceIn {
	public String token;
	public String startTime;
	public String endTime;
	public String provinceCode = "";
	public String cityCode = "";
	public String roomName;
	public String alias;
	/** 1 视频, 2 本地 */
	public int confType;
}
