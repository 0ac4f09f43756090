/*
 * Response holding a list of PointDetailInfo together with its own code and message; it does not
 * extend BaseResult, so it keeps these fields itself.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class PointDetailInfoResult {
	/**
	 * The field and its accessors are all spelled resuleCode, so renaming only one side changes
	 * the property name the accessors expose.
	 */
	private int resuleCode;
	private String resultMessage;
	private List<PointDetailInfo> value;

	public int getResuleCode() {
		return resuleCode;
	}

	public void setResuleCode(int resuleCode) {
		this.resuleCode = resuleCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public List<PointDetailInfo> getValue() {
		return value;
	}

	public void setValue(List<PointDetailInfo> value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "PointDetailInfoResult [resuleCode=" + resuleCode
				+ ", resultMessage=" + resultMessage + ", value=" + value + "]";
	}

}
