/*
 * Response holding two ints beside BaseResult's fields; both default to 0 when never set, and a 0
 * value reads as saved.
 */
package com.garnonia.mo.client.net.pojo;

/**
 * 上传通讯记录的结果，value 为 0 表示保存成功
 */
public class SaveCallLogResult extends BaseResult {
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

	/**
	 * Prints only resuleCode and value, not BaseResult's fields.
	 */
	@Override
	public String toString() {
		return "SaveCallLogResult [resuleCode=" + resuleCode + ", value=" + value + "]";
	}
}
