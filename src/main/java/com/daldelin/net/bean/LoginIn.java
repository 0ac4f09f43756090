/*
 * Request body for login; unlike the other requests it carries no token.
 */
package com.daldelin.net.bean;

/**
 * 登陆 (login)
 */
public class LoginIn {
	public String userName;
	public String userType;
}
