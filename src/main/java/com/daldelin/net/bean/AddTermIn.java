/*
 * Request body for addTerm; termIds defaults to empty, so Gson always sends its key.
 */
package com.daldelin.net.bean;

/**
 * 增加会场 (addTerm)
 */
public class AddTermIn {
	public String token;
	public String conferId;
	/** comma-separated */
	public String termIds = "";
}
