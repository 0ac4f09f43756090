/*
 * Plain holder that pairs a borough code with its display name. Both fields start null and change
 * only through the setters.
 */
package com.daldelin.place;

public class BoroughInfo {
	private String boroughCode;
	private String boroughName;
	public String getBoroughCode() {
		return boroughCode;
	}
	public void setBoroughCode(String boroughCode) {
		this.boroughCode = boroughCode;
	}
	public String getBoroughName() {
		return boroughName;
	}
	public void setBoroughName(String boroughName) {
		this.boroughName = boroughName;
	}
}
