package com.garnonia.mo.client.im;

/**
 * Holds a friend's presence code, one of the three STATUS constants, with accompanying text.
 */
public class FriendStatus {
	public static final int STATUS_OFFLINE = 0;
	public static final int STATUS_ONLINE = 1;
	public static final int STATUS_BUSY = 2;
	// status(0,离线) (1,在线) (2,忙碌)
	public int status;
	public String text;
}
