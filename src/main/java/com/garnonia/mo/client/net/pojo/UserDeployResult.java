package com.garnonia.mo.client.net.pojo;

/**
 * Carries the user's UserSetting in value, which is null until setValue is called.
 */
public class UserDeployResult extends BaseResult {

	/**
	 * 值
	 */
	private UserSetting value;

	/**
	 * @return the value
	 */
	public UserSetting getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(UserSetting value) {
		this.value = value;
	}
	
	
}
