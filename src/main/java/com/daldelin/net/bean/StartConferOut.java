/*
 * Answer data for startConfer: the id of the meeting it created.
 */
package com.daldelin.net.bean;

/**
 * 预约会议应答
 */
public class StartConferOut {
	public String conferId;
}
