package com.garnonia.mo.im.common.entity;

/**
 * state should hold one of the two codes below, but nothing rejects other values.
 */
public class ReciptMessage{
	
	// 服务器已经接收
	public static final String STATE_SERVER_RECEIVED = "0";
	// 好友已经接收
	public static final String STATE_TO_RECEIVED = "1";
	
	/**
	 * 该回执对应消息的 sendid.
	 */
	public String reciptPacketId;
	
	/**
	 * 目标用户jid
	 */
	public String touser;
	
	/**
	 * 回执状态<br>
	 * {@link #STATE_SERVER_RECEIVED .STATE_SERVER_RECEIVED} 服务器已经接收<br>
	 * {@link #STATE_TO_RECEIVED  .STATE_TO_RECEIVED} 	好友已经接收
	 */
	public String state;
}
