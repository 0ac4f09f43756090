/*
 * Flat bean describing one friend for a web page: department, image URL, a single mobile and
 * office phone string, an umid and a username. Unlike WebPhoneContact, the phones are single
 * strings rather than lists, and it adds imageurl.
 */
package com.garnonia.mo.client.net.pojo;

public class WebMoFriend {
	private String department;
	private String imageurl;
	private String mobile;
	private String officephone;
	private String umid;
	private String username;

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOfficephone() {
		return officephone;
	}

	public void setOfficephone(String officephone) {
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
