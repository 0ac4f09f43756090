package com.garnonia.mo.client.net.pojo;

import java.util.List;

/**
 * 搜索中的组织和用户信息
 */
public class SearchOrgOrPersonResult extends BaseResult {
	/**
	 * 部门列表
	 */
	private List<OrgInfo> orgInfos;
	/**
	 * 人员列表
	 */
	private List<PersonInfo> userInfos;
	/**
	 * @return the orgInfos
	 */
	public List<OrgInfo> getOrgInfos() {
		// Returns null until setOrgInfos is called, and no empty list is put in its place. Returns
		// the stored list itself, so a caller that changes it changes this result.
		return orgInfos;
	}
	/**
	 * @param orgInfos the orgInfos to set
	 */
	public void setOrgInfos(List<OrgInfo> orgInfos) {
		this.orgInfos = orgInfos;
	}
	/**
	 * @return the userInfos
	 */
	public List<PersonInfo> getUserInfos() {
		return userInfos;
	}
	/**
	 * @param userInfos the userInfos to set
	 */
	public void setUserInfos(List<PersonInfo> userInfos) {
		this.userInfos = userInfos;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "OrgAndPersonListResult [orgInfos=" + orgInfos + ", userInfos="
				+ userInfos + "]";
	}
}
