/*
 * Request body for extendTime, carrying the meeting id and the extra minutes.
 */
package com.daldelin.net.bean;

/**
 * 延时 (extendTime)
 */
public class ExtendTimeIn {
	public String token;
	public String conferId;
	/** 分钟 */
	public int durationMin;
}
