/*
 * Request that carries one free-text suggest string beside BaseRequest's fields.
 */
package com.garnonia.mo.client.net.pojo;

public class UserSuggestRequest extends BaseRequest {
	private String suggest;

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}
}
