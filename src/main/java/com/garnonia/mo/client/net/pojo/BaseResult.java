/*
 * Common base for server results. Subclasses add a value or other fields and inherit the code,
 * message and account properties. The int code stays 0 until it is set.
 */
package com.garnonia.mo.client.net.pojo;

/**
 * 服务端返回结果的基类，resultCode 为业务返回码
 */
public class BaseResult {
	private int resultCode;
	private String resultMessage;
	private String umAccount;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public String getUmAccount() {
		return umAccount;
	}

	public void setUmAccount(String umAccount) {
		this.umAccount = umAccount;
	}
}
