/*
 * Response wrapper carrying one RpadInfo payload in value, beside BaseResult's fields.
 */
package com.garnonia.mo.client.net.pojo;

public class RpadInfoResult extends BaseResult {
	private RpadInfo value;

	public RpadInfo getValue() {
		return value;
	}

	public void setValue(RpadInfo value) {
		this.value = value;
	}
}
