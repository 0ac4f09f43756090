/*
 * Result whose value is the list of favourite organisations. Each entry in the list is a code and
 * name pair held in the nested class.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class FavoriteResult extends BaseResult {
	/**
	 * Null until set, so callers check it before iterating.
	 */
	private List<FavoriteValue> value;

	public List<FavoriteValue> getValue() {
		return value;
	}

	public void setValue(List<FavoriteValue> value) {
		this.value = value;
	}

	/**
	 * 收藏的机构
	 */
	public static class FavoriteValue {
		private String orgCode;
		private String orgName;

		public String getOrgCode() {
			return orgCode;
		}

		public void setOrgCode(String orgCode) {
			this.orgCode = orgCode;
		}

		public String getOrgName() {
			return orgName;
		}

		public void setOrgName(String orgName) {
			this.orgName = orgName;
		}
	}
}
