/*
 * Response carrying a list of UserInfo entries; the list is null until set.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class UserInfoResult extends BaseResult {
	private List<UserInfo> userInfos;

	public List<UserInfo> getUserInfos() {
		return userInfos;
	}

	public void setUserInfos(List<UserInfo> userInfos) {
		this.userInfos = userInfos;
	}
}
