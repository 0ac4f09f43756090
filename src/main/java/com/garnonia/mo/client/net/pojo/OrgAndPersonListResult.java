/*
 * Response holding two separate lists, OrgInfo entries and PersonInfo entries, on top of
 * BaseResult; either list is null until set, and toString prints both.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class OrgAndPersonListResult extends BaseResult {
	private List<OrgInfo> orgInfos;
	private List<PersonInfo> userInfos;

	public List<OrgInfo> getOrgInfos() {
		return orgInfos;
	}

	public void setOrgInfos(List<OrgInfo> orgInfos) {
		this.orgInfos = orgInfos;
	}

	public List<PersonInfo> getUserInfos() {
		return userInfos;
	}

	public void setUserInfos(List<PersonInfo> userInfos) {
		this.userInfos = userInfos;
	}

	@Override
	public String toString() {
		return "OrgAndPersonListResult [orgInfos=" + orgInfos + ", userInfos="
				+ userInfos + "]";
	}

}
