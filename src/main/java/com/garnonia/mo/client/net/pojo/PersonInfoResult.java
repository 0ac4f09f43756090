/*
 * Adds a single PersonInfo payload, in value, to BaseResult's response fields.
 */
package com.garnonia.mo.client.net.pojo;

public class PersonInfoResult extends BaseResult {
	private PersonInfo value;

	public PersonInfo getValue() {
		return value;
	}

	public void setValue(PersonInfo value) {
		this.value = value;
	}
}
