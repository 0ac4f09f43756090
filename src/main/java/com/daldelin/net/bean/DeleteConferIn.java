/*
 * Request body for deleteConfer, naming the meeting by conferId with the session token.
 */
package com.daldelin.net.bean;

/**
 * 删除会议 (deleteConfer)
 */
public class DeleteConferIn {
	public String token;
	public String conferId;
}
