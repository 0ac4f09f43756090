/*
 * Result adding one string value to the base fields, plus a constant for one operation type.
 */
package com.garnonia.mo.client.net.pojo;

/**
 * 乐币奖励结果
 */
public class HappyCoinResult extends BaseResult {
	/**
	 * 点击广告的操作类型
	 */
	public static final String TYPE_ADVERTISEMENT = "ADVERTISEMENT";

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
