/*
 * Serializable card of the signed-in user made of identity fields (umId, umName, title),
 * organisation fields (paicBuDesc, orgName) and contact fields, all strings behind plain get/set
 * pairs. Being Serializable, the whole card can be passed in an Intent extra or Bundle.
 */
package com.garnonia.mo.client.net.pojo;

import java.io.Serializable;

/**
 * 登录用户的名片信息
 */
public class PersonDetail implements Serializable {
	/**
	 * Pinned to 1 so a serialised copy still reads back after fields are added. Changing it makes
	 * older copies fail to deserialise with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String umId;
	private String umName;
	private String title;
	private String paicBuDesc;
	private String orgName;
	/**
	 * Phone-like values are kept as strings, so leading zeros, plus signs and separators survive
	 * unchanged.
	 */
	private String switchboard;
	private String mobileNo;
	/**
	 * A string as well, which keeps any leading zeros.
	 */
	private String zipCode;
	private String fax;
	/**
	 * Held as text like the other numbers, with no format check.
	 */
	private String ipNoOffice;
	private String email;
	private String address;
	private String ipTel;

	public String getUmId() {
		return umId;
	}

	public void setUmId(String umId) {
		this.umId = umId;
	}

	public String getUmName() {
		return umName;
	}

	public void setUmName(String umName) {
		this.umName = umName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPaicBuDesc() {
		return paicBuDesc;
	}

	public void setPaicBuDesc(String paicBuDesc) {
		this.paicBuDesc = paicBuDesc;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getSwitchboard() {
		return switchboard;
	}

	public void setSwitchboard(String switchboard) {
		this.switchboard = switchboard;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getIpNoOffice() {
		return ipNoOffice;
	}

	public void setIpNoOffice(String ipNoOffice) {
		this.ipNoOffice = ipNoOffice;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIpTel() {
		return ipTel;
	}

	public void setIpTel(String ipTel) {
		this.ipTel = ipTel;
	}
}
