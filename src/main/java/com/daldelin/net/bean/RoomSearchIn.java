/*
 * Request body for roomSearch; a null roomName or alias is left out by Gson.
 */
package com.daldelin.net.bean;

/**
 * 按名称或短号查会议室 (roomSearch)
 */
public class RoomSearchIn {
	public String token;
	public String roomName;
	public String alias;
}
