/*
 * Result for one page of call records. value holds that page's entries, and curPageNum, pageCount
 * and dataCount are the paging figures returned with it. The list is null until set and the ints
 * default to 0.
 */
package com.garnonia.mo.client.net.pojo;

import java.util.List;

public class GetCallResult extends BaseResult {
	private int curPageNum;
	private int dataCount;
	private int pageCount;
	private List<RecentCallLog> value;

	public int getCurPageNum() {
		return curPageNum;
	}

	public void setCurPageNum(int curPageNum) {
		this.curPageNum = curPageNum;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List<RecentCallLog> getValue() {
		return value;
	}

	public void setValue(List<RecentCallLog> value) {
		this.value = value;
	}
}
