/*
 * Describes a request for stored chat history: chat type, time window, position range, the two
 * parties or the room, and an account id. The class is Serializable, and its fields are public and
 * not checked.
 */
package com.garnonia.mo.im.common.entity;

import java.io.Serializable;

public class RoamMessageRequest implements Serializable {

	private static final long serialVersionUID = 8173143231138921174L;
	/**
	 * 单聊
	 */
	public static final int MESSAGE_TYPE_CHAT = 0;
	
	/**
	 * 群聊
	 */
	public static final int MESSAGE_TYPE_GROUP_CHAT = 1;
	
	/**
	 * Default interval from now:one week 
	 * {@value}
	 */
	public static final long DEFAULT_INTERVAL_TIME = 1000*60*60*24*7;

	
	/**
	 * Default max count of messages 
	 * {@value}
	 */
	public static final int DEFAULT_END_NUM = 15;

	/**
	 * Left out of equals, hashCode and toString, so two requests that differ only in accountId
	 * compare equal.
	 */
	public long accountId;
	
	/**
	 * Meant for MESSAGE_TYPE_CHAT or MESSAGE_TYPE_GROUP_CHAT, but other values are not rejected.
	 */
	public int type;
	
	/**
	 * DEFAULT_INTERVAL_TIME is one week in milliseconds: 1000*60*60*24*7 = 604,800,000. That is
	 * below the int limit of 2,147,483,647, so the int multiplication does not overflow.
	 */
	public long startTime;
	
	public long endTime;
	
	public int startNum;
	
	/**
	 * DEFAULT_END_NUM supplies 15 when a caller wants the default count.
	 */
	public int endNum;
	
	public String fromJid;
	
	public String toJid;
	
	public String roomId;
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + endNum;
		result = prime * result + (int) (endTime ^ (endTime >>> 32));
		result = prime * result + ((fromJid == null) ? 0 : fromJid.hashCode());
		result = prime * result + ((roomId == null) ? 0 : roomId.hashCode());
		result = prime * result + startNum;
		result = prime * result + (int) (startTime ^ (startTime >>> 32));
		result = prime * result + ((toJid == null) ? 0 : toJid.hashCode());
		result = prime * result + type;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoamMessageRequest other = (RoamMessageRequest) obj;
		if (endNum != other.endNum)
			return false;
		if (endTime != other.endTime)
			return false;
		if (fromJid == null) {
			if (other.fromJid != null)
				return false;
		} else if (!fromJid.equals(other.fromJid))
			return false;
		if (roomId == null) {
			if (other.roomId != null)
				return false;
		} else if (!roomId.equals(other.roomId))
			return false;
		if (startNum != other.startNum)
			return false;
		if (startTime != other.startTime)
			return false;
		if (toJid == null) {
			if (other.toJid != null)
				return false;
		} else if (!toJid.equals(other.toJid))
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RoamMessageRequest [type=" + type + ", startTime=" + startTime
				+ ", endTime=" + endTime + ", startNum=" + startNum
				+ ", endNum=" + endNum + ", fromJid=" + fromJid + ", toJid="
				+ toJid + ", roomId=" + roomId + "]";
	}
}
