/*
 * Bean carrying one permission entry, identified only by its attrCode string.
 */
package com.garnonia.mo.client.net.pojo;

/**
 * 用户权限
 */
public class Perssion {
	private String attrCode;

	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}
}
