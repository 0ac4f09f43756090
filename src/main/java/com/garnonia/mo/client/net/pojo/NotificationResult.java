/*
 * Standalone result with string code and message fields. Unlike the int code of the base result,
 * this code is text, so compare it as a string.
 */
package com.garnonia.mo.client.net.pojo;

/**
 * 离线推送服务的返回结果，retCode 为 "000" 表示成功
 */
public class NotificationResult {
	private String retCode;
	private String retMsg;

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}
}
