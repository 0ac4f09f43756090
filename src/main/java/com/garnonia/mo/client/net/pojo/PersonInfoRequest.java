/*
 * Request pairing an umId with a borrowOrg; unlike OrganiseRequest it extends nothing, so it
 * carries no BaseRequest fields.
 */
package com.garnonia.mo.client.net.pojo;

public class PersonInfoRequest {
	private String umId;
	private String borrowOrg;

	public String getUmId() {
		return umId;
	}

	public void setUmId(String umId) {
		this.umId = umId;
	}

	public String getBorrowOrg() {
		return borrowOrg;
	}

	public void setBorrowOrg(String borrowOrg) {
		this.borrowOrg = borrowOrg;
	}

}
