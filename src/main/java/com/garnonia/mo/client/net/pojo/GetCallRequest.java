/*
 * Paged request for the call records of a host account. pageSize and pageNum pick the page, and
 * dataCount and curPageNum are further ints carried as set.
 */
package com.garnonia.mo.client.net.pojo;

public class GetCallRequest extends BaseRequest {
	private String hostUm;
	/**
	 * Unset int fields stay 0, so a caller that skips setPageSize sends a page size of 0.
	 */
	private int pageSize;
	private int pageNum;
	private int dataCount;
	private int curPageNum;

	public String getHostUm() {
		return hostUm;
	}

	public void setHostUm(String hostUm) {
		this.hostUm = hostUm;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}

	public int getCurPageNum() {
		return curPageNum;
	}

	public void setCurPageNum(int curPageNum) {
		this.curPageNum = curPageNum;
	}
}
