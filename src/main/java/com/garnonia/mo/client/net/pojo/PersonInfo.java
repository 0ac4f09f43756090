/*
 * Holds one person's contact and organisation details on top of BaseResult, with a plain getter
 * and setter per field and a toString listing them all.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class PersonInfo extends BaseResult {
	/*0： 正常人员      1 IM帐号*/
	public static final int IM_DISABLED=0;
	/**
	 * These constants only name values for imFlag; no accessor checks imFlag against them.
	 */
	public static final int IM_ENABLED=1;
	private String BORROW_ORG;
	private String EMAIL;
	private String IP_NO_OFFICE; // 网真地址
	private String IP_TEL; // IP电话
	private String MOBILE_NO;
	private String ORG_NAME;
	private String SURNAME;
	private String TEL_NO;
	private String TITLE;// 职务
	private String UID;
	/**
	 * Defaults to 0, equal to IM_DISABLED, when never set.
	 */
	private int imFlag;
	private String userSIP;
	private String videoLevel;
	/**
	 * Each RoomCornet pairs a boardRoom string with a cornet string; the list is null until set.
	 */
	private List<RoomCornet> roomCornet;
	private String SEC;
	private String ORG_ID;
	public String getBORROW_ORG() {
		return BORROW_ORG;
	}

	public void setBORROW_ORG(String bORROW_ORG) {
		BORROW_ORG = bORROW_ORG;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setEMAIL(String eMAIL) {
		EMAIL = eMAIL;
	}

	public String getIP_NO_OFFICE() {
		return IP_NO_OFFICE;
	}

	public void setIP_NO_OFFICE(String iP_NO_OFFICE) {
		IP_NO_OFFICE = iP_NO_OFFICE;
	}

	public String getIP_TEL() {
		return IP_TEL;
	}

	public void setIP_TEL(String iP_TEL) {
		IP_TEL = iP_TEL;
	}

	public String getMOBILE_NO() {
		return MOBILE_NO;
	}

	public void setMOBILE_NO(String mOBILE_NO) {
		MOBILE_NO = mOBILE_NO;
	}

	public String getORG_NAME() {
		return ORG_NAME;
	}

	public void setORG_NAME(String oRG_NAME) {
		ORG_NAME = oRG_NAME;
	}

	public String getSURNAME() {
		return SURNAME;
	}

	public void setSURNAME(String sURNAME) {
		SURNAME = sURNAME;
	}

	public String getTEL_NO() {
		return TEL_NO;
	}

	public void setTEL_NO(String tEL_NO) {
		TEL_NO = tEL_NO;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		UID = uID;
	}


	public int getImFlag() {
		return imFlag;
	}

	public void setImFlag(int imFlag) {
		this.imFlag = imFlag;
	}

	@Override
	public String toString() {
		// Prints every field; roomCornet elements print in Object's default form because
		// RoomCornet overrides no toString.
		return "PersonInfo [BORROW_ORG=" + BORROW_ORG + ", EMAIL=" + EMAIL
				+ ", IP_NO_OFFICE=" + IP_NO_OFFICE + ", IP_TEL=" + IP_TEL
				+ ", MOBILE_NO=" + MOBILE_NO + ", ORG_NAME=" + ORG_NAME
				+ ", SURNAME=" + SURNAME + ", TEL_NO=" + TEL_NO + ", TITLE="
				+ TITLE + ", UID=" + UID + ", imFlag=" + imFlag + ", userSIP="
				+ userSIP + ", videoLevel=" + videoLevel + ", roomCornet="
				+ roomCornet + ", SEC=" + SEC + ", ORG_ID=" + ORG_ID + "]";
	}

	public String getUserSIP() {
		return userSIP;
	}

	public void setUserSIP(String userSIP) {
		this.userSIP = userSIP;
	}

	public String getVideoLevel() {
		return videoLevel;
	}

	public void setVideoLevel(String videoLevel) {
		this.videoLevel = videoLevel;
	}

	public List<RoomCornet> getRoomCornet() {
		return roomCornet;
	}

	public void setRoomCornet(List<RoomCornet> roomCornet) { 
		this.roomCornet = roomCornet;
	}

	public String getSEC() {
		return SEC;
	}

	public void setSEC(String sEC) {
		SEC = sEC;
	}

	public String getORG_ID() {
		return ORG_ID;
	}

	public void setORG_ID(String oRG_ID) {
		ORG_ID = oRG_ID;
	}

}
