/*
 * Request that carries a list of sub-application names, drawn from the SYS_ constants below, on
 * top of the fields from BaseRequest.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.BaseRequest;

public class PushMessageReqest extends BaseRequest {
	// 子应用名称
	public static final String SYS_HR = "HR";
	public static final String SYS_EOA = "EOA";
	public static final String SYS_IM = "IM";
	public static final String SYS_CK = "FCS";
	public static final String SYS_BLESSING = "HR_BOSS";
	public static final String SYS_ROOM_PW = "ROOM_PW";
	public static final String SYS_CGZ = "CGZ";
	public static final String SYS_NOFITY_SHOW = "NOFITY_SHOW";
	public static final String SYS_NOFITY_SHOW_CONTENT = "NOFITY_SHOW_CONTENT";
	public static final String SYS_MO_CORE = "MO_CORE";
	
	
	/**
	 * Stored and returned as the same array reference without copying, so later changes by the
	 * caller show through.
	 */
	private String[] sysNames;

	public String[] getSysNames() {
		return sysNames;
	}

	public void setSysNames(String[] sysNames) {
		this.sysNames = sysNames;
	}
}
