/*
 * Serializable bean holding the address, cornet, userName and pwd strings for one account, with
 * plain accessors and no checks, so any field may be null.
 */
package com.garnonia.mo.client.net.pojo;

import java.io.Serializable;

/**
 * 视频会议服务器帐号信息
 */
public class RpadInfo implements Serializable {
	/**
	 * Fixed at 1L, so serialized copies stay readable while the fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String address;
	private String cornet;
	private String pwd;
	private String userName;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCornet() {
		return cornet;
	}

	public void setCornet(String cornet) {
		this.cornet = cornet;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
