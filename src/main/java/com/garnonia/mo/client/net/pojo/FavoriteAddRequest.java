/*
 * Request pairing an organisation code with its display name. It extends the credential base, so
 * the account and password travel with it.
 */
package com.garnonia.mo.client.net.pojo;

public class FavoriteAddRequest extends BaseRequest {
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
