/*
 * Carries a group chat invitation as a kind of Message. It holds the room address invited to, who
 * sent the invitation, the group's name and the stated reason, each as a plain settable string.
 */
package com.garnonia.mo.im.common.entity;

public class GroupInvite extends Message
{

	private String roomAddress;

	private String inviteFrom;

	private String mucName;

	private String reason;

	public String getRoomAddress()
	{
		return roomAddress;
	}

	public void setRoomAddress(String roomAddress)
	{
		this.roomAddress = roomAddress;
	}

	public String getInviteFrom()
	{
		return inviteFrom;
	}

	public void setInviteFrom(String inviteFrom)
	{
		this.inviteFrom = inviteFrom;
	}

	public String getMucName()
	{
		return mucName;
	}

	public void setMucName(String mucName)
	{
		this.mucName = mucName;
	}

	public String getReason()
	{
		return reason;
	}

	public void setReason(String reason)
	{
		this.reason = reason;
	}

}
