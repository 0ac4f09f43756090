/*
 * Carries a single NewVersionInfo as the value of a BaseResult response.
 */
package com.garnonia.mo.client.net.pojo;

public class NewVersionResult extends BaseResult {
	private NewVersionInfo value;

	public NewVersionInfo getValue() {
		return value;
	}

	public void setValue(NewVersionInfo value) {
		this.value = value;
	}

}
