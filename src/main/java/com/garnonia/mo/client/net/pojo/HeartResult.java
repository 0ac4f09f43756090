/*
 * Result wrapper whose value field holds a HeartValue, which stays null until set.
 */
package com.garnonia.mo.client.net.pojo;

public class HeartResult extends BaseResult {
	
	private HeartValue value;

	public HeartValue getValue() {
		return value;
	}

	public void setValue(HeartValue value) {
		this.value = value;
	}
}
