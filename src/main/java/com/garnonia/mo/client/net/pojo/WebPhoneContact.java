/*
 * Contact bean for a web page whose mobile and officephone are lists, so one contact can carry
 * several numbers of each kind; WebFriendsDetail extends it without adding fields.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class WebPhoneContact {
	private String department;
	/**
	 * May be null when never set; the getter returns the stored list itself.
	 */
	private List<String> mobile;
	private List<String> officephone;
	private String umid;
	private String username;

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public List<String> getMobile() {
		return mobile;
	}

	public void setMobile(List<String> mobile) {
		this.mobile = mobile;
	}

	public List<String> getOfficephone() {
		return officephone;
	}

	public void setOfficephone(List<String> officephone) {
		this.officephone = officephone;
	}

	public String getUmid() {
		return umid;
	}

	public void setUmid(String umid) {
		this.umid = umid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
