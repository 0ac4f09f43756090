package com.garnonia.mo.client.net.pojo;

/**
 * Delete-call-log result adding an int value and a separate resuleCode field, which is distinct
 * from the inherited resultCode.
 */
public class DeleteCallLogResult extends BaseResult {
	private int resuleCode;
	private int value;

	public int getResuleCode() {
		return resuleCode;
	}

	public void setResuleCode(int resuleCode) {
		this.resuleCode = resuleCode;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
