/*
 * Request carrying a pattern as one string beside the inherited account and password.
 */
package com.garnonia.mo.client.net.pojo;

public class PatternRequest extends BaseRequest {
	private String patternString;

	public String getPatternString() {
		return patternString;
	}

	public void setPatternString(String patternString) {
		this.patternString = patternString;
	}
}
