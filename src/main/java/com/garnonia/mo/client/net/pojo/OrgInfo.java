/*
 * Plain holder for one organisation entry with four string fields whose upper-case names are kept
 * verbatim in the accessor names.
 */
package com.garnonia.mo.client.net.pojo;

public class OrgInfo {

	/**
	 * Stored as a String rather than a boolean, so callers compare text instead of testing a flag.
	 */
	private String LEAFED;
	private String ORG_CODE;
	private String ORG_NAME;
	private String UP_ORG_CODE;
	public String getLEAFED() {
		return LEAFED;
	}
	public void setLEAFED(String lEAFED) {
		LEAFED = lEAFED;
	}
	public String getORG_CODE() {
		return ORG_CODE;
	}
	public void setORG_CODE(String oRG_CODE) {
		ORG_CODE = oRG_CODE;
	}
	public String getORG_NAME() {
		return ORG_NAME;
	}
	public void setORG_NAME(String oRG_NAME) {
		ORG_NAME = oRG_NAME;
	}
	public String getUP_ORG_CODE() {
		return UP_ORG_CODE;
	}
	public void setUP_ORG_CODE(String uP_ORG_CODE) {
		UP_ORG_CODE = uP_ORG_CODE;
	}
	@Override
	public String toString() {
		return "OrgInfo [LEAFED=" + LEAFED + ", ORG_CODE=" + ORG_CODE
				+ ", ORG_NAME=" + ORG_NAME + ", UP_ORG_CODE=" + UP_ORG_CODE
				+ "]";
	}
	
	
}
