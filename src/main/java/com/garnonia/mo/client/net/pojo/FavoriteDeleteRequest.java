/*
 * Request that carries only an organisation code beside the inherited credentials.
 */
package com.garnonia.mo.client.net.pojo;

public class FavoriteDeleteRequest extends BaseRequest {
	private String orgCode;

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}
}
