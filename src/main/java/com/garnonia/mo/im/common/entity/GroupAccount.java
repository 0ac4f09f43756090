/*
 * Holds one group chat's settings (id, name, album URL, type, notification flag and room password)
 * as a value object. Its equality and hash cover every field. Two instances with the same values
 * compare equal, so they can serve as map keys or set members as long as they are not modified
 * afterwards.
 */
package com.garnonia.mo.im.common.entity;

public class GroupAccount {
	/**
	 * Codes for groupType. Nothing in this class checks that groupType holds one of them, and a
	 * new instance starts at 0, which is GROUP_TYPE_TEMP.
	 */
	public static final int GROUP_TYPE_TEMP = 0;
	public static final int GROUP_TYPE_NORMAL = 1;
	public static final int GROUP_TYPE_FIXUP = 4;
	
	/**
	 * Integer forms of the notification switch. The field itself is a boolean and these constants
	 * are not used inside this class.
	 */
	public static final int NOTIFY_SWITCH_ON = 1;
	public static final int NOTIFY_SWITCH_OFF = 0;
	
	private String mucId;
	private String mucName;
	private String mucAlbumUrl;
	private int groupType;
	/**
	 * A new instance starts with notifications switched on.
	 */
	private boolean notifySwitchOn = true;
	private String roomPassword;
	
	public String getRoomPassword() {
		return roomPassword;
	}
	public void setRoomPassword(String roomPassword) {
		this.roomPassword = roomPassword;
	}
	public void setMucId(String mucId){
		this.mucId = mucId;
	}
	public void setMucName(String mucName){
		this.mucName = mucName;
	}
	public void setMucAlbumUrl(String mucAlbumUrl){
		this.mucAlbumUrl = mucAlbumUrl;
	}
	public void setGroupType(int groupType){
		this.groupType = groupType;
	}
	public int getGroupType(){
		return this.groupType;
	}
	
	public String getMucId() {
		return mucId;
	}
	public String getMucName() {
		return mucName;
	}
	public String getMucAlbumUrl() {
		return mucAlbumUrl;
	}

	public boolean isNotifySwitchOn() {
		return notifySwitchOn;
	}
	public void setNotifySwitchOn(boolean isNotifySwitchOn) {
		this.notifySwitchOn = isNotifySwitchOn;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + groupType;
		result = prime * result
				+ ((mucAlbumUrl == null) ? 0 : mucAlbumUrl.hashCode());
		result = prime * result + ((mucId == null) ? 0 : mucId.hashCode());
		result = prime * result + ((mucName == null) ? 0 : mucName.hashCode());
		result = prime * result + (notifySwitchOn ? 1231 : 1237);
		result = prime * result
				+ ((roomPassword != null) ? roomPassword.hashCode() : 0);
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
		GroupAccount other = (GroupAccount) obj;
		if (groupType != other.groupType)
			return false;
		if (mucAlbumUrl == null) {
			if (other.mucAlbumUrl != null)
				return false;
		} else if (!mucAlbumUrl.equals(other.mucAlbumUrl)){
			return false;
		}
		if (mucId == null) {
			if (other.mucId != null)
				return false;
		} else if (!mucId.equals(other.mucId)){
			return false;
		}
		if (mucName == null) {
			if (other.mucName != null)
				return false;
		} else if (!mucName.equals(other.mucName)){
			return false;
		}
		if (notifySwitchOn != other.notifySwitchOn){
			return false;
		}
		if (roomPassword != null){
			if (!roomPassword.equals(other.roomPassword)){
				return false;
			}
		} else {
			if (other.roomPassword != null){
				return false;
			}
		}
		return true;
	}
	@Override
	public String toString() {
		return "GroupAccount [mucId=" + mucId + ", mucName=" + mucName
				+ ", mucAlbumUrl=" + mucAlbumUrl + ", groupType=" + groupType
				+ ", roomPassword=" + roomPassword + ", notifySwitched="
				+ notifySwitchOn + "]";
	}

	
}
