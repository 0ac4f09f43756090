package com.garnonia.mo.client.im.provider.entity;

import android.net.Uri;

public interface AccountColumn extends MoImContent{
	/**
	 * Account rows live under path "account" of authority com.garnonia.mo.client.ims.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.garnonia.mo.client.ims/account");
	/**
	 * The table name is plural, while the URI path is singular.
	 */
	public static final String TABLE_NAME = "accounts";
	
	/** <P>Type: TEXT</P> */
	public static final String JID = "_jid";
	/** <P>Type: INTEGER</P> */
	public static final String UID = "_uid";
	/** <P>Type: TEXT</P> */
	public static final String RN = "_rn";
	/** <P>Type: TEXT</P> */
	public static final String NICK_NAME = "_nick_name";
	/** <P>Type: TEXT</P> */
	public static final String TOKEN = "_token";
	/** <P>Type: TEXT</P>  用户是否可用
	 * 0：不是默认帐号，1：默认帐号， 默认值为1，只有一个帐号的时候*/
	public static final String DEFAULT = "_default";   
	/**
	 * These are the values of the DEFAULT column. Per its note, 1 is used when only one account
	 * exists.
	 */
	public static final int NO_DEFAULT_ACCOUNT = 0; 
	public static final int DEFAULT_ACCOUNT = 1; 
	
	/** <P>Type: TEXT</P>  用户所有未读消息 */
	public static final String UNREAD_COUNT = "_unread_count";
	
	/** <P>Type: TEXT</P>  未读时间 */
	public static final String CURRENT_TIMEMILLIS = "_current_timemillis";
	
	/** 用户名 */
	public static final String NAME = "_name";
	
	/** 登录密码 */
	public static final String PASSWORD = "_password";
	
	/** 用户状态 */
	public static final String STATUS = "_status";
	

}
