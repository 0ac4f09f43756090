/*
 * Request body for authorizeConf, sent by NetControl with field names as keys.
 */
package com.daldelin.net.bean;

/**
 * 授权 (authorizeConf)
 */
public class AuthorizeConfIn {
	public String token;
	public String conferIds;
	/** UM号 */
	public String userNames;
}
