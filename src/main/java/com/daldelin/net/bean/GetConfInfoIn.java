/*
 * Request body for getConfInfo; NetControl maps the answer data onto Conference.
 */
package com.daldelin.net.bean;

/**
 * 会议详情 (getConfInfo); the answer is a Conference
 */
public class GetConfInfoIn {
	public String token;
	public String conferId;
}
