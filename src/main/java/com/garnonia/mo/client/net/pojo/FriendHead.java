/*
 * Plain holder tying a umid to an image URL and a token string. It does not extend the result base
 * and checks no field.
 */
package com.garnonia.mo.client.net.pojo;

public class FriendHead {
	private String umid;
	private String imgUrl;
	private String token;

	public String getUmid() {
		return umid;
	}

	public void setUmid(String umid) {
		this.umid = umid;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
