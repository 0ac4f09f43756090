/*
 * Request body for stopConfer, naming the meeting by conferId with the session token.
 */
package com.daldelin.net.bean;

/**
 * 结束会议 (stopConfer)
 */
public class StopConferIn {
	public String token;
	public String conferId;
}
