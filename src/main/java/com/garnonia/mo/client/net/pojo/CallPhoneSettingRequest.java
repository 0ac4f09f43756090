/*
 * Request carrying one string flag, either CALL_PHONE "1" or NO_CALL_PHONE "0" by its constants;
 * the setter does not check the value.
 */
package com.garnonia.mo.client.net.pojo;

public class CallPhoneSettingRequest extends BaseRequest {
	public static final String CALL_PHONE="1";
	public static final String NO_CALL_PHONE="0";
	private String callPhoneFlag;


	public String getCallPhoneFlag() {
		return callPhoneFlag;
	}
	public void setCallPhoneFlag(String callPhoneFlag) {
		this.callPhoneFlag = callPhoneFlag;
	}
	
}
