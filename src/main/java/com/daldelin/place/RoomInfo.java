/*
 * Room record whose lists PlaceManager fills from room and terminal queries. It is mostly getters
 * and setters over server fields. isNeedApprove is the one computed value and combines the
 * approval flag with status.
 */
package com.daldelin.place;

import com.daldelin.confer.ConfInfo;
import com.ql.tool.StringTool;

import java.util.ArrayList;
import java.util.List;

/**房间信息*/
public class RoomInfo {
	private String approveUserName2;
	private String conferId;
	private String mcuName;
	private String servicegk;
	private String property;
	public String getProperty() {
		return property;
	}
	public void setApproveUserName1(String approveUserName1) {
		this.approveUserName1 = approveUserName1;
	}

	public void setRoomApprove(String roomApprove) {
		this.roomApprove = roomApprove;
	}
	public String getIfTerminal() {
		return IfTerminal;
	}
	private String IfTerminal;
	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	/**
	 * Starts as an empty string instead of null, as do alias, approveUserName1 and roomManager.
	 * Their getters return non-null until a setter stores null.
	 */
	private String roomName = "";
	private String address;
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAlias() {
		return alias;
	}

	private String endTime;
	private String largeOnes;
	private String alias = "";//会议预订别名
	public int getStatus() {
		return status;
	}

	private String roomId;
	/**
	 * Plain int, so it is 0 when never set, and isNeedApprove reads 0 as no approval needed.
	 */
	private int status;
	private String startTime;
	
	private String approveUserName1 = "";
	private String  seriesName;
	public String getApproveUserName1() {
		return approveUserName1;
	}

	private String roomApprove; //1 表示需要审批，0表示无需审批
	public String getRoomId() {
		return roomId;
	}

	private String place_city_code;
	public String getRoomName() {
		return roomName;
	}
	private String place_city_name;
	private String place_province_code;
	private String place_province_name;
	private int approveStatus; 
	/**
	 * Returns true if roomApprove is "1". Otherwise it falls back to status, where any nonzero
	 * value counts. Example: roomApprove "0" with status 2 gives true, and with status 0 gives
	 * false. A roomApprove that StringTool.isNull rejects skips the string test.
	 */
	public boolean isNeedApprove() {
		boolean isNeed = false;
		if (!StringTool.isNull(roomApprove))
			isNeed = roomApprove.equals("1");
		if (!isNeed) {
			System.out.println("status:" + status);

			isNeed = status != 0;
		}
		return isNeed;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public int getRoomType() {
		return roomType;
	}

	private int roomType;
	/**
	 * Starts as an empty list. setConfList can swap in another reference, including null.
	 */
	private List<ConfInfo> confList = new ArrayList<ConfInfo>();
	private String roomManager = "";
	private int termType;
	
	public List<ConfInfo> getConfList() {
		return confList;
	}
	public void setConfList(List<ConfInfo> confList) {
		this.confList = confList;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getRoomManager() {
		return roomManager;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getApproveStatus() {
		return approveStatus;
	}
	public void setApproveStatus(int approveStatus) {
		this.approveStatus = approveStatus;
	}
	public void setIfTerminal(String ifTerminal) {
		IfTerminal = ifTerminal;
	}
	public void setRoomManager(String roomManager) {
		this.roomManager = roomManager;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}
	public int getTermType() {
		return termType;
	}
}
