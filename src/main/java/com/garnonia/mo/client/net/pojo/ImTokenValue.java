/*
 * Token payload holding a millisecond timestamp plus the rn and umId strings, with a toString that
 * prints all three.
 */
package com.garnonia.mo.client.net.pojo;

/** Token实体类   */
public class ImTokenValue {

	/**
	 * This is a primitive long, so it reads 0 rather than null when never set.
	 */
	private long currentTimeMillis;
	private String rn;
	private String umId;

	public long getCurrentTimeMillis() {
		return currentTimeMillis;
	}

	public void setCurrentTimeMillis(long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
	}

	public String getRn() {
		return rn;
	}

	public void setRn(String rn) {
		this.rn = rn;
	}

	public String getUmId() {
		return umId;
	}

	public void setUmId(String umId) {
		this.umId = umId;
	}

	@Override
	public String toString() {
		return "ImTokenValue [currentTimeMillis=" + currentTimeMillis + ", rn=" + rn + ", umId=" + umId + "]";
	}
}
