/*
 * Holds one ZAN string, compared against the PRAISE "0" and PRAISED "1" constants.
 */
package com.garnonia.mo.client.net.pojo;

public class FindPraiseValue {

	public static String PRAISE = "0";  //未赞
	public static String PRAISED = "1"; //已赞
	
	private String ZAN; //0未赞, 1已赞

	public String getZAN() {
		return ZAN;
	}

	public void setZAN(String zAN) {
		ZAN = zAN;
	}
}
