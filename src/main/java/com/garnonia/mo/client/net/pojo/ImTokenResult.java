/*
 * Token result carrying a plain token string and, separately, an ImTokenValue. toString prints
 * both and relies on ImTokenValue's own toString.
 */
package com.garnonia.mo.client.net.pojo;

/**返回IM token对象结果*/
public class ImTokenResult extends BaseResult {

	private String token;
	private ImTokenValue value;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public ImTokenValue getValue() {
		return value;
	}

	public void setValue(ImTokenValue value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "ImTokenResult [token=" + token + ", value=" + value + "]";
	}

}
