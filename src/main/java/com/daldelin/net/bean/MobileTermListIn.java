/*
 * Request body for mobileTermList, carrying the session token and a time range.
 */
package com.daldelin.net.bean;

/**
 * 移动终端列表 (mobileTermList)
 */
public class MobileTermListIn {
	public String token;
	public String startTime;
	public String endTime;
}
